/*
 * Cancels the licence dialog and finishes the update activity when the decline button is clicked.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class EulaDeclineListener implements DialogInterface.OnClickListener {
	final UpdateActivityDialog dialog;

	EulaDeclineListener(final UpdateActivityDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final DialogInterface di, final int which) {
		di.cancel();
		dialog.finish();
	}
}
