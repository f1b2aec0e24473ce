package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

/**
 * Passes the clicked button's value to removeDialog as the dialog id.
 */
class DetailCancelListener implements DialogInterface.OnClickListener {
	final DetailActivity activity;

	DetailCancelListener(final DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface di, final int which) {
		activity.removeDialog(which);
	}
}
