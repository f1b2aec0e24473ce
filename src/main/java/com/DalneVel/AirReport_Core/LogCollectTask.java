/*
 * Gathers the device log off the UI thread and passes it to a share chooser for the
 * SendLogActivity that owns this task. onPreExecute shows a progress message. doInBackground runs
 * "logcat -d" plus any extra arguments and reads its output. onPostExecute trims the text,
 * prefixes the activity's extra info, hands it to the send intent and closes the activity.
 */
package com.DalneVel.AirReport_Core;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.DalneVel.AirReport.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * AsyncTask that collects the logcat output.
 */
class LogCollectTask extends AsyncTask
{
	final SendLogActivity activity;

	LogCollectTask(SendLogActivity activity)
	{
		this.activity = activity;
	}

	protected StringBuilder readLogcat(ArrayList... args)
	{
		StringBuilder log = new StringBuilder();
		Process process = null;
		try
		{
			ArrayList<String> commandLine = new ArrayList<String>();
			commandLine.add("logcat");
			commandLine.add("-d");
			ArrayList<String> arguments =
					((args != null && args.length > 0) ? args[0]
							: null);
			if (arguments != null)
			{
				commandLine.addAll(arguments);
			}

			process =
					Runtime.getRuntime().exec(
							commandLine.toArray(new String[0]));
			BufferedReader bufferedReader =
					new BufferedReader(new InputStreamReader(process
							.getInputStream()));

			String line;
			while ((line = bufferedReader.readLine()) != null)
			{
				log.append(line);
				log.append("\n");
			}
		}
		catch (IOException e)
		{
			// On a read failure, whatever lines were read so far are still returned.
			Log.e("AIRREPORT", "CollectLogTask.doInBackground failed", e);
		}
		finally
		{
			// Also closes the process's streams.
			if (process != null)
				process.destroy();
		}
		return log;
	}

	protected void showLog(StringBuilder log)
	{
		if (log != null)
		{
			// keep only the last 100000 characters of the log
			final int MAX_LOG_SIZE = 100000;
			// The oldest text is cut so the newest remains, e.g. 100050 characters gives trimSize
			// 50, and characters 0-49 are deleted.
			final int trimSize = log.length() - MAX_LOG_SIZE;
			if (trimSize > 0)
			{
				log.delete(0, trimSize);
			}

			// The additional info is prepended after trimming, so it is never cut by the size
			// limit.
			if (activity.additionalInfo != null)
			{
				log.insert(0, "\n");
				log.insert(0, activity.additionalInfo);
			}
			activity.sendIntent.putExtra(Intent.EXTRA_TEXT, log.toString());
			activity.startActivity(Intent.createChooser(activity.sendIntent,
					activity.getString(R.string.chooser_title)));
			activity.dismissProgress();
			activity.dismissAlert();
			// The activity closes once the chooser has been started, and the dialogs are dismissed
			// first.
			activity.finish();
		}
		else
		{
			activity.dismissProgress();
			activity.showErrorDialog(activity
					.getString(R.string.failed_to_get_log_message));
		}
	}

	@Override
	protected Object doInBackground(Object... args)
	{
		return readLogcat((ArrayList) args[0]);
	}

	@Override
	protected void onPostExecute(Object log)
	{
		showLog((StringBuilder) log);
	}

	@Override
	protected void onPreExecute()
	{
		activity.showProgress(
				activity.getString(
				R.string.acquiring_log_progress_dialog_message));
	}
}
