/*
 * Handles a pick in one of the detail screen's list dialogs. It opens the history screen for the
 * station shown there, passing the picked entry's text as the hours value, after removing the
 * dialog whose id it was given.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;
import android.content.Intent;

class DetailHistoryClickListener implements DialogInterface.OnClickListener {
	final DetailActivity activity;
	private final CharSequence[] items;
	private final int dialogId;

	DetailHistoryClickListener(final DetailActivity activity,
			final CharSequence[] items, final int dialogId) {
		this.activity = activity;
		this.items = items;
		this.dialogId = dialogId;
	}

	@Override
	public void onClick(final DialogInterface di, final int which) {

		final Intent i = new Intent(activity, HistoryActivityDialog.class);
		i.putExtra(HistoryActivityDialog.ICAO_KEY,
				activity.station.icao);
		// which indexes items, so items must be the same array the dialog lists, in the same
		// order.
		i.putExtra(HistoryActivityDialog.HOURS_KEY, items[which].toString());
		activity.removeDialog(dialogId);
		activity.startActivity(i);

	}
}
