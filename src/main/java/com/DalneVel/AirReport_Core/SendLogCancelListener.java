/*
 * When its dialog is cancelled, stops the activity's send task, then finishes the activity.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class SendLogCancelListener implements DialogInterface.OnCancelListener {

	final SendLogActivity activity;
	SendLogCancelListener(SendLogActivity activity){
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {				
		activity.cancelSendTask();
		activity.finish();
	}

}
