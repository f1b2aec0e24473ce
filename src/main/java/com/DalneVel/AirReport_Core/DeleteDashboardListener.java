/*
 * Confirms deleting the active dashboard: the activity moves to another dashboard first, then the
 * store drops the old one and the chooser dialog is discarded.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class DeleteDashboardListener implements DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	private final String[] choices;

	DeleteDashboardListener(DashboardActivity activity, String[] choices) {
		this.activity = activity;
		this.choices = choices;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		String oldDashboard = activity.store.getActiveDashboard();
		// Switches to whichever of the first two choices is not active, then removes the old one.
		// choices needs at least two entries.
		activity.changeDashboard(oldDashboard.equals(choices[0])?choices[1]:choices[0]);
		activity.store.removeDashboard(oldDashboard);
		// Discarding the chooser makes it be rebuilt with the shorter list the next time it is
		// shown.
		activity.removeDialog(DashboardActivity.DASH_DIALOG);				
	}

}
