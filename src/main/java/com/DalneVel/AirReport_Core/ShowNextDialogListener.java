package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class ShowNextDialogListener implements DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	ShowNextDialogListener(DashboardActivity activity){
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		// removeDialog discards dialog 6's cached instance, so it is rebuilt next time, then
		// dialog 8 is shown.
		activity.removeDialog(6);
		activity.showDialog(8);				
	}

}
