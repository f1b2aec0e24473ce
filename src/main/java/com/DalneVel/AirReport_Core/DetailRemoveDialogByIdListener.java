/*
 * Removes a detail-screen dialog by the id given at construction when one of its buttons is
 * clicked, so one class serves dialogs with different ids.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class DetailRemoveDialogByIdListener implements DialogInterface.OnClickListener {
	final DetailActivity activity;
	private final int dialogId;

	DetailRemoveDialogByIdListener(final DetailActivity activity,
			final int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}

	@Override
	public void onClick(final DialogInterface di, final int which) {
		activity.removeDialog(dialogId);
	}

}
