/*
 * Closes the dashboard dialog with id 0 by removing it from the activity when one of its buttons
 * is clicked.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class DashboardDismissListener implements DialogInterface.OnClickListener {
	final DashboardActivity activity;

	DashboardDismissListener(final DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface di, final int which) {
		activity.removeDialog(0);
	}
}
