package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;

class FinishDialogListener2 implements DialogInterface.OnClickListener
{
	final SendLogActivity activity;

	FinishDialogListener2(SendLogActivity activity)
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
