/*
 * On a button tap, fills the given intent with log-collection extras and starts it from the given
 * context.
 */
package com.DalneVel.AirReport_Core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class SendLogClickListener implements DialogInterface.OnClickListener {
	
	private final Intent intent;
	private final Context context;

	SendLogClickListener(Intent intent, Context context){ 
		this.intent = intent;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int id) {
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);				
		intent.putExtra("com.DalneVel.AirReport.intent.extra.SEND_INTENT_ACTION", Intent.ACTION_SENDTO);
		intent.putExtra("com.DalneVel.AirReport.intent.extra.DATA", Uri.parse("mailto:support@mail.example"));
		intent.putExtra("com.DalneVel.AirReport.intent.extra.ADDITIONAL_INFO", "");
		intent.putExtra(Intent.EXTRA_SUBJECT, "AirReport Log");
		intent.putExtra("com.DalneVel.AirReport.intent.extra.FORMAT", "time");
		// Logcat-style tag:priority specs: errors from AndroidRuntime, every level from the
		// AIRREPORT tag, and all other tags silenced.
		intent.putExtra("com.DalneVel.AirReport.intent.extra.FILTER_SPECS", new String[] {"AndroidRuntime:E", "AIRREPORT:V", "*:S"});
		context.startActivity(intent);
	}

}
