/*
 * Brings the station database up to date on a background thread and reports progress to an
 * attachable dialog. runUpdate first imports the bundled station CSV when the stored level is 0,
 * or when IATA codes were never loaded. It then fetches the remote level and downloads and imports
 * each missing level in turn. Progress and status text are kept in fields, so a dialog that is
 * attached later can show the current state. The final message appears in an alert when the task
 * ends.
 */
package com.DalneVel.AirReport_Core;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.DalneVel.AirReport.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Task to asynchronously update the station database.
 */
class UpdateStationsTask extends AsyncTask
{
	/**
	 * Null while detached; progress updates and the result alert are skipped then.
	 */
	UpdateActivityDialog dialog = null;

	private InputStream stationStream = null;
	
	private StationDatabase database = null;

	private String stationsUrl = null;

	/**
	 * Ranges 0-98 during an import, and is set to 101 after every step has finished.
	 */
	private int progress = 0;

	private String message = "Checking for updates";

	/**
	 * @param updateDialog dialog showing the progress
	 */
	public UpdateStationsTask(UpdateActivityDialog updateDialog)
	{
		super();
		this.attachDialog(updateDialog);
		// The dialog must be attached first, because the URL, database and resource stream are all
		// read through it.
		this.stationsUrl = dialog.getString(R.string.STATIONS_URL);
		this.database = StationDatabase.getInstance(dialog.getApplicationContext());
		// The bundled stream is opened at once; runUpdate closes it unread when no local import is
		// needed.
		this.stationStream = dialog.getApplicationContext()
				.getResources().openRawResource(R.raw.stations);
	}

	/**
	 * Imports Stations from Resources into database.
	 * @param stream Stream of stations data in .CSV format (Local or Remote)
	 * @param newLevel Station Level being imported
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void importStations(InputStream stream, int newLevel) throws IOException, InterruptedException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		database.getDatabase().beginTransaction();
		try
		{
			// The first two lines give the location count and the station count, and the location
			// rows come first. For example, with 3 and 5 the total is 8, rows 0-2 are locations
			// and rows 3-7 are stations.
			int newLocationCount = Integer.parseInt(reader.readLine());
			double total = newLocationCount +Integer.parseInt(reader.readLine());
			for (int i = 0; i < total && !isCancelled(); i++)
			{
				String[] values = reader.readLine().split(",");
				if (i < newLocationCount)
				{
					database.addLocation(values);
				}
				else
				{
					database.addStation(values);
				}
				// For example, with total 8 and i 4 this gives 49. Progress is published only when
				// the whole number rises, which limits UI updates.
				int newProgress = (int) (i / total * 99);
				if (newProgress > this.progress)
				{
					this.progress = newProgress;
					publishProgress(new Void[0]);
				}
			}
			// Committed even on cancel, so rows already read stay. A malformed or truncated file
			// throws before this, and its rows are rolled back. The level is raised only when the
			// whole import ran.
			database.getDatabase().setTransactionSuccessful();
		}
		finally
		{
			database.getDatabase().endTransaction();
			reader.close();
		}
		if (isCancelled())
		{
			// A cancel ends up in runUpdate's catch, which shows the exception text as the
			// message.
			throw new InterruptedException();
		}
		else
		{
			database.setStationLevel(newLevel);
		}
	}

	public void detachDialog()
	{
		this.dialog = null;
	}

	public void attachDialog(UpdateActivityDialog dialog)
	{
		this.dialog = dialog;
		publishProgress(new Void[0]);
	}

	protected void showResult(Void result)
	{
		if (dialog != null)
		{
			new AlertDialog.Builder(dialog)
			.setMessage(this.message)
			.setCancelable(true)
			.setPositiveButton("OK",
					new FinishDialogListener(this)).show();
		}
	}

	protected void updateDialogProgress(Void... values)
	{
		if (dialog != null)
		{
			dialog.updateProgress(progress, message);
		}
	}

	public int getProgress()
	{
		return this.progress;
	}

	/**
	 * Performs the update in a background thread.
	 */
	protected Void runUpdate(Void... params)
	{
		try
		{
			if (database.getStationLevel() > 0 && database.getInt("IATA", 0) != 1)
			{
				// Resetting the level to 0 forces the bundled data to be imported again below.
				database.setStationLevel(0);
				message = "Adding IATA codes";
			}
			else
			{
				message = "Importing station data";
			}

			if (database.getStationLevel() == 0)
			{
				importStations(stationStream, 1);
				// The flag is set only after a full import; if the import throws, it stays unset
				// and the next run retries.
				database.setInt("IATA", 1);
			}
			else
			{
				stationStream.close();
			}

			message = "Checking for station updates";

			publishProgress(new Void[0]);

			int currentStationLevel = database.getStationLevel();
			int remoteLevel = UpdateActivityDialog.fetchRemoteVersion(stationsUrl);
			if (currentStationLevel == remoteLevel)
			{
				this.message = "No station updates pending";
			}
			else
			{
				// Each level above the local one is fetched from the base URL with its number
				// appended. For example, local 1 and remote 3 fetch URL+"2" and then URL+"3". Each
				// import stores its level, so a failure keeps the levels already applied. A local
				// level above the remote one skips the loop.
				while (currentStationLevel < remoteLevel
						&& !this.isCancelled())
				{
					currentStationLevel++;
					message = "Applying update " + currentStationLevel;
					publishProgress(new Void[0]);
					URL url = new URL(this.stationsUrl
							+ currentStationLevel);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.connect();
					importStations(connection.getInputStream(), currentStationLevel);
					connection.disconnect();
				}
				message = "Station updates complete";
			}
			// The value 101 tells the dialog that all work is done.
			progress = 101;
			publishProgress(new Void[0]);
		}
		catch (Exception e)
		{
			// Any failure ends the run, and its text becomes the message shown by showResult.
			message = e.toString();
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object... args)
	{
		return runUpdate();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		showResult((Void)result);
	}

	@Override
	protected void onProgressUpdate(Object... args)
	{
		updateDialogProgress((Void[])args);
	}
}
