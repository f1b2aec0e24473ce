/*
 * Cancel handler of the dashboard name dialog; it only discards DashboardActivity.DIALOG_DASHNAME,
 * so no name is taken.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class DashboardNameCancelListener implements DialogInterface.OnClickListener
{
	final DashboardActivity activity;

	DashboardNameCancelListener(DashboardActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Removing rather than dismissing makes the name dialog be built anew next time.
		activity.removeDialog(DashboardActivity.DIALOG_DASHNAME);
	}
}
