/*
 * Splash screen that runs the station update. onCreate finds the progress views, loads the EULA
 * flag from preferences, and reattaches an unfinished UpdateStationsTask kept across a
 * configuration change. onResume either shows the EULA dialog or starts the task.
 * onRetainNonConfigurationInstance detaches the task and hands it over, onDestroy cancels any task
 * still held, and Back asks whether to exit. fetchRemoteVersion reads an integer from the first
 * line fetched from a URL.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.DalneVel.AirReport.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateActivityDialog extends Activity {
	/**
	 * Static, so the value outlives an instance; onCreate reloads it from the EULA preference.
	 */
	static boolean eulaAccepted = false;
	TextView statusText = null;
	ProgressBar progressBar = null;
	/**
	 * Only one task is held at a time: startUpdateTask does nothing while this is set.
	 */
	UpdateStationsTask updateTask = null;
	SharedPreferences prefs = null;
	
	final void updateProgress(int percent, String msg) {
		// A negative percent resets the bar to 0 and leaves the message unchanged.
		if(percent < 0) {
			progressBar.setProgress(0);
		} else {
			progressBar.setProgress(percent);
			statusText.setText(msg);
		}
	}
	
	/**
	 * Any failure, including no connection, an empty response or non-numeric text, becomes a
	 * checked Exception with a plainer message that is thrown without being declared.
	 */
	static int fetchRemoteVersion(String path) {
		int latestVersion;
		HttpURLConnection connection = null;

		try {
			URL url = new URL(path);	// Version file
		
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			latestVersion = Integer.parseInt(reader.readLine());
			connection.disconnect();
		} catch (Exception e) {
			if (connection != null)
				connection.disconnect();
			// Provide a slightly more user friendly message than the exception text
			throw UpdateActivityDialog.<RuntimeException>throwUnchecked(
					new Exception("Could not check online for updates. Try through Settings later"));
		}
		
		return latestVersion;
	}
	
	final void startUpdateTask() {
		if(updateTask == null) {
			updateTask = new UpdateStationsTask(this);
			updateTask.execute();
		}
	}
	
	final void startPingThread() {
		(new Thread(new PingTask(this))).start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.splash);

   		statusText = (TextView) findViewById(R.id.progress_text);
   		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

   		// Load eulaAccepted from the preferences
		prefs = getSharedPreferences("AirReportSettings", MODE_PRIVATE);
   		// The current static value serves as the default when the preference is missing.
   		eulaAccepted = prefs.getBoolean("EULA", eulaAccepted);
   		
   		// See if there is a saved updateTask
		updateTask = (UpdateStationsTask) getLastNonConfigurationInstance();
		// A finished task (progress 100, or ended while detached, its result unshown) is dropped so
		// onResume can start a new one.
		if(updateTask != null) {
			// If there's an unfinished UpdateTask, attach to it
			if(updateTask.getProgress() < 100 && updateTask.getStatus() != AsyncTask.Status.FINISHED) {
				updateTask.attachDialog(this);
			} else {
				// Otherwise clear the saved UpdateTask
				updateTask = null;
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.EULA))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.ACCEPT), 
				new EulaAcceptListener(this))
		.setNegativeButton(getString(R.string.REJECT), 
				new EulaDeclineListener(this));
		
		return builder.create();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A task still held here was not handed over, since the handover clears this field, so it
		// is cancelled.
		if(updateTask != null) {
			updateTask.cancel(false);
			updateTask.detachDialog();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.EXITMESSAGE))
			.setCancelable(true)
			.setPositiveButton(getString(R.string.CONTINUE), 
					new ContinueExitListener(this))
			.setNegativeButton(getString(R.string.EXIT), 
					new ExitConfirmListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
		// Every key is consumed, so other keys get no default handling; Back only opens the exit
		// prompt.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
    	// startUpdateTask ignores the call while a task is held, so each resume does not start
    	// another task.
    	if(!eulaAccepted) {
    		showDialog(0);
    	} else
    		startUpdateTask();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detached and cleared, so onDestroy does not cancel the task that the next instance will
		// pick up.
		if(updateTask != null)
			updateTask.detachDialog();
		Object retainedTask = updateTask;
		updateTask = null;
		return retainedTask;
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
