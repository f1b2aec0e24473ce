/*
 * Button handler for SelectActivity that turns the search instructions off for good and closes
 * dialog 2.
 */
package com.DalneVel.AirReport_Core;

import android.view.View;

class SearchStopListener implements View.OnClickListener {

	final SelectActivity activity;
	SearchStopListener(SelectActivity activity){
		this.activity = activity;
	}

	/**
	 * Saved at once, so the search instructions stay off across restarts. Dialog 2 is then
	 * discarded.
	 */
	public void onClick(View v) { 
		Settings.searchInstructions = false;
		Settings.saveSettings(activity.getApplicationContext());
		activity.removeDialog(2);
	}

}
