/*
 * Click listener for a dialog's buy button; it opens this app's store listing through a view
 * intent that some other activity handles.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Buy button of the upgrade and unlicensed dialogs: opens the app's store page.
 */
class BuyListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	BuyListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		// The package name is read at click time, so each app build opens its own listing.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + activity.getPackageName()));
		activity.startActivity(i);
	}

}
