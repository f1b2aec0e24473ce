/*
 * Closes the dashboard's info dialog but, unlike SortStopListener, leaves
 * Settings.sortInstructions on.
 */
package com.DalneVel.AirReport_Core;

import android.view.View;

class SortAgainListener implements View.OnClickListener {
	final DashboardActivity activity;

	SortAgainListener(final DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity
				.removeDialog(DashboardActivity.DIALOG_INFO);

	}
}
