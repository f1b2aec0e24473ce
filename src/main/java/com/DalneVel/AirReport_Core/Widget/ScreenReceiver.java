/*
 * Passes screen off and screen on broadcasts to the static handlers of AirReportWidget.
 */
package com.DalneVel.AirReport_Core.Widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the widget alarm while the screen is off and starts it again when it comes on.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant comes first, so an intent with no action falls through, and any other
		// action is ignored.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			AirReportWidget.onScreenOff(context);
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			AirReportWidget.onScreenOn(context);
		}
	}
}
