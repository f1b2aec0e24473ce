/*
 * Switches the dashboard to the tapped list entry and then discards the dashboard dialog.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class ChoiceListener implements DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	private final String[] choices;

	ChoiceListener(DashboardActivity activity, String[] choices) {
		this.activity = activity;
		this.choices = choices;
	}
	
	public void onClick(DialogInterface dialog, int item) {
		// item indexes choices, so the list must be built from the same array in the same order.
		activity.changeDashboard(choices[item]);
		activity.removeDialog(DashboardActivity.DASH_DIALOG);
	}

}
