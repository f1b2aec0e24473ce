package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class ShowNextDialogListener implements DialogInterface.OnClickListener {
	
	final DashboardActivity activity;
	ShowNextDialogListener(DashboardActivity activity){
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		// removeDialog discards the dashboard dialog's cached instance, so it is rebuilt next
		// time, then the name dialog is shown.
		activity.removeDialog(DashboardActivity.DASH_DIALOG);
		activity.showDialog(DashboardActivity.DIALOG_DASHNAME);				
	}

}
