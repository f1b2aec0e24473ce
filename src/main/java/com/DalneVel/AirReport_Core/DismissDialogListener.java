/*
 * On any button tap, removes dialog id 0 from the activity, whichever button or dialog raised the
 * click.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	private final Activity activity;
	
	DismissDialogListener(Activity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		activity.removeDialog(0);				
	}

}
