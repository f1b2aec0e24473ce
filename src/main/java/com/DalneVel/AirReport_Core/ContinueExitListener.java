/*
 * Handles the Continue choice of the exit prompt by cancelling only that prompt, so the update
 * screen stays open.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class ContinueExitListener implements DialogInterface.OnClickListener {

	final UpdateActivityDialog dialog;

	ContinueExitListener(UpdateActivityDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dlog, int id) {
		dlog.cancel();
	}
}
