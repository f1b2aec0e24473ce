/*
 * Stop button of the dashboard's info dialog; ProMenuTest reads the saved flag back from the
 * station database as SORT_INSTRUCTIONS false.
 */
package com.DalneVel.AirReport_Core;

import android.view.View;

class SortStopListener implements View.OnClickListener {
	final DashboardActivity activity;

	SortStopListener(final DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// Clears the sort instructions flag and saves it before closing the dialog.
		Settings.sortInstructions = false;
		Settings.saveSettings(activity
				.getApplicationContext());
		activity
				.removeDialog(DashboardActivity.DIALOG_INFO);
	}
}
