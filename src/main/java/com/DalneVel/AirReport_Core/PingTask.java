/*
 * Makes one GET to the ping address chosen by Settings.proVersion and reads the first response
 * line as an integer, keeping nothing. Every error, including a line that isn't a number, lands in
 * the catch, which only disconnects.
 */
package com.DalneVel.AirReport_Core;

import com.DalneVel.AirReport.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class PingTask implements Runnable {

	final UpdateActivityDialog dialog;
	PingTask(UpdateActivityDialog dialog){
		this.dialog = dialog;
	}
	public void run() {
		HttpURLConnection urlConnection = null;
		try {
			// Settings.proVersion stays false until loadSettings sets it, so the non-pro address
			// is used before then.
			String urlString = Settings.proVersion? dialog.getString(R.string.PING_PRO_URL) : dialog.getString(R.string.PING_URL);
			
			URL url = new URL(urlString);
			
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			
			Integer.parseInt(in.readLine()); 
			
			urlConnection.disconnect();
		} catch (Exception e) {//ignore any error
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}
		
}
