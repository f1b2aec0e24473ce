/*
 * Shows a first-run popup once per app version code. isFirstRun checks a per-version flag in the
 * AirReportSettings preferences. onCreate builds the screen from the about page and two buttons,
 * and buttonPushed saves the flag, then either opens the store listing or closes. The key lives in
 * a static field that isFirstRun or onCreate must set before buttonPushed runs. One button is
 * picked at random to carry VIEW; in the pro build the second button is hidden and made the view
 * button, so only Close stays visible.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.DalneVel.AirReport.R;

public class PopupActivityDialog extends Activity {
	/**
	 * Key made of INIT_DONE plus the version code; it stays null until isFirstRun or onCreate sets
	 * it.
	 */
	private static String initKey = null;
	/**
	 * Id of the button labelled VIEW in onCreate; buttonPushed compares the pressed view against
	 * it.
	 */
	private int viewButtonId = 0;
	
	public static final boolean isFirstRun(Context ctx) {
		boolean result = false;
		SharedPreferences settings = ctx.getSharedPreferences("AirReportSettings", Activity.MODE_PRIVATE);
		// Example: version code 12 gives key INIT_DONE12, so a new version code starts with the
		// flag unset and the popup shows again.
		initKey = "INIT_DONE" + getVersionCode(ctx);
		if(!settings.getBoolean(initKey, false))
			result = true;
		return result;
	}
	
	/**
	 * Any exception, or a null PackageInfo, yields 0.
	 */
	private static int getVersionCode(Context ctx) {
		int result = 0;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getApplicationInfo().packageName, 0);
			if(pi != null)
				result = pi.versionCode;
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}
	
	public void buttonPushed(View view) {
		SharedPreferences settings = getSharedPreferences("AirReportSettings", Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		// The flag is saved before the branch, so pressing either button marks this version's
		// popup as seen.
		prefEditor.putBoolean(initKey, true);
		prefEditor.commit();
		if(view.getId() == viewButtonId) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + this.getPackageName()));
			startActivity(i);
		} else
			finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button viewButton;
		int titleString = Settings.proVersion ? R.string.INIT_TITLE_PRO : R.string.INIT_TITLE_LITE;
				
		initKey = "INIT_DONE" + PopupActivityDialog.getVersionCode(this);
    	setContentView(R.layout.initialpopup);
    	this.setTitle(getString(titleString));
    	
    	WebView webView = (WebView) this.findViewById(R.id.initial_text);
    	webView.loadUrl("file:///android_asset/about.html");
    	webView.setBackgroundColor(Color.TRANSPARENT);
    	
    	Button initialA = (Button) findViewById(R.id.initialA);
    	Button initialB = (Button) findViewById(R.id.initialB);
    	// Roughly even odds for which of the two buttons carries VIEW.
    	if(Math.random() > 0.50) {
    		viewButton = initialA;
    	} else
    		viewButton = initialB;
    	if(Settings.proVersion) {
    		initialB.setVisibility(Button.GONE);
    		viewButton = initialB;
    	}
    	((initialA != viewButton)?initialA:initialB).setText(getString(R.string.CLOSE));
    	((initialA == viewButton)?initialA:initialB).setText(getString(R.string.VIEW));
    	viewButtonId = viewButton.getId();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the popup is left only through its buttons; other keys reach the
		// default handler, but true is returned either way.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			super.onKeyDown(keyCode, event);
		return true;
	}
}
