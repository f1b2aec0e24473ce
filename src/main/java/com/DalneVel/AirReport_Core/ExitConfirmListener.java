/*
 * Handles the Exit choice of the exit prompt: it stops any held update task, then closes the
 * prompt and finishes the activity.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {

	final UpdateActivityDialog dialog;

	ExitConfirmListener(UpdateActivityDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dlog, int id) {
		if(dialog.updateTask != null) {
			dialog.updateTask.detachDialog();
			// cancel(false) does not interrupt work already running, and clearing the field keeps
			// onDestroy from cancelling the task a second time.
			dialog.updateTask.cancel(false);
			dialog.updateTask = null;
		}
		dlog.cancel();
		dialog.finish();
	}
}
