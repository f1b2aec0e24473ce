/*
 * Collects the device log in a background LogCollectTask and prepares a send intent from the
 * extras of a SEND_LOG request. showSendLogConfirm asks the user first and gives that request
 * intent to its OK listener. onCreate copies the target action, data URI, recipient lists and
 * subject into sendIntent, keeps the additional info and filter specs, and starts the task with
 * the specs. The helper methods hold the progress and alert dialog state. onPause cancels the task
 * and closes the dialogs.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.DalneVel.AirReport.R;

import java.util.ArrayList;

public class SendLogActivity extends Activity {
	static public void showSendLogConfirm(Context ac) {
		String title = ac.getString(R.string.app_name);

		Intent intent = new Intent("com.DalneVel.AirReport.intent.action.SEND_LOG");
		new AlertDialog.Builder(ac).setTitle(title).setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(
						"Collect the log and send it to Acme Labs?\n\n"
								+ "You will have an opportunity to review and modify the data being sent.")
				.setPositiveButton(android.R.string.ok, new SendLogClickListener(intent, ac))
				.setNegativeButton(android.R.string.cancel, null).show();
	}
	
	final int maxLogSize = 100000;
	
	/**
	 * Set only in onCreate; cancelSendTask clears it only while the task is running.
	 */
	private LogCollectTask sendTask = null;
	
	private ProgressDialog progressDialog = null;
	private AlertDialog alertDialog = null;
	
	Intent sendIntent = null;
	private String[] filterSpecs = null;
	String additionalInfo = null;

	/**
	 * The field is cleared only when the dialog was showing; a dialog that was created but is not
	 * showing stays referenced.
	 */
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	void dismissAlert() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	
	void showErrorDialog(String errorMessage) {
		String title = getString(R.string.app_name);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(errorMessage).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new LogErrorOkListener(this))
				.show();
	}
	
	void cancelSendTask() {
		// cancel(true) may interrupt the worker thread; a task that is pending or already finished
		// is left alone and stays referenced.
		if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
			sendTask.cancel(true);
			sendTask = null;
		}
	}

	void showProgress(String message) {
		// Each call creates a new dialog and replaces the field, so dismissProgress reaches only
		// the latest one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new SendLogCancelListener(this));
		progressDialog.show();
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays null unless a SEND_LOG request supplies a target action.
		sendIntent = null;

		Intent callingIntent = getIntent();
		// Other launches skip this block but still collect the log, with an empty spec list.
		if (callingIntent != null && "com.DalneVel.AirReport.intent.action.SEND_LOG".equals(callingIntent.getAction())) {
			// Make sure the calling intent contains all the stuktz we need
			String action = callingIntent.getStringExtra("com.DalneVel.AirReport.intent.extra.SEND_INTENT_ACTION");
			// With no target action there is nothing to send to, so the activity closes before any
			// collection starts.
			if (action == null) {
				Log.e("AIRREPORT", "Quiting, EXTRA_SEND_INTENT_ACTION is not supplied");
				finish();
				return;
			}

			sendIntent = new Intent(action);

			final String EXTRA_DATA = "com.DalneVel.AirReport.intent.extra.DATA";

			Uri data = callingIntent.getParcelableExtra(EXTRA_DATA);
			if (data != null) {
				sendIntent.setData(data);
			}

			// The recipient lists and subject are copied only when present, so a missing extra
			// stays missing on sendIntent.
			String[] arr = callingIntent.getStringArrayExtra(Intent.EXTRA_EMAIL);
			if (arr != null) {
				sendIntent.putExtra(Intent.EXTRA_EMAIL, arr);
			}

			arr = callingIntent.getStringArrayExtra(Intent.EXTRA_CC);
			if (arr != null) {
				sendIntent.putExtra(Intent.EXTRA_CC, arr);
			}

			arr = callingIntent.getStringArrayExtra(Intent.EXTRA_BCC);
			if (arr != null) {
				sendIntent.putExtra(Intent.EXTRA_BCC, arr);
			}

			String str = callingIntent.getStringExtra(Intent.EXTRA_SUBJECT);
			if (str != null) {
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, str);
			}

			additionalInfo = callingIntent.getStringExtra("com.DalneVel.AirReport.intent.extra.ADDITIONAL_INFO");
			filterSpecs = callingIntent.getStringArrayExtra("com.DalneVel.AirReport.intent.extra.FILTER_SPECS");
		}

		// Copy to ArrayList
		ArrayList<String> specs = new ArrayList<String>();

		// A null specs array gives an empty list.
		if (filterSpecs != null) {
			for (String spec : filterSpecs) {
				specs.add(spec);
			}
		}

		// Kick off a background task to collect the log
		sendTask = (LogCollectTask) (new LogCollectTask(this)).execute(specs);
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen stops collection, and resuming does not restart it, since only
		// onCreate starts the task.
		cancelSendTask();
		dismissProgress();
		dismissAlert();
		super.onPause();
	}
}
