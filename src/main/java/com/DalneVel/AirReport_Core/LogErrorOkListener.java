/*
 * Dialog listener that ends the SendLogActivity it was built with; it reads nothing from the
 * dialog or the button.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class LogErrorOkListener implements DialogInterface.OnClickListener
{
	final SendLogActivity activity;

	LogErrorOkListener(SendLogActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Any button of the dialog finishes the activity.
		activity.finish();
	}
}
