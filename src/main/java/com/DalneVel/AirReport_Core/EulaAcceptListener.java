package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class EulaAcceptListener implements DialogInterface.OnClickListener {
	final UpdateActivityDialog dialog;

	EulaAcceptListener(final UpdateActivityDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(final DialogInterface di, final int which) {
		// The flag is committed synchronously, so acceptance is stored before either update
		// starts.
		UpdateActivityDialog.eulaAccepted = true;

		// Store that the EULA was accepted
		final SharedPreferences.Editor editor = dialog.prefs.edit();
		editor.putBoolean("EULA", UpdateActivityDialog.eulaAccepted);
		editor.commit();

		di.cancel();
		// Both the update task and the ping thread are started.
		dialog.startUpdateTask();
		dialog.startPingThread();
	}
}
