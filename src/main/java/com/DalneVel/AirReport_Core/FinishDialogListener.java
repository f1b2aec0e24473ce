/*
 * On a button tap, cancels the dialog, finishes host.dialog, and only then detaches it from the
 * task.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
	
	final UpdateStationsTask host;	
	FinishDialogListener(UpdateStationsTask host){
		this.host = host;
	}

	public void onClick(DialogInterface dialog, int i) {
	    dialog.cancel();
	    host.dialog.finish();
	    host.detachDialog();
	}

}
