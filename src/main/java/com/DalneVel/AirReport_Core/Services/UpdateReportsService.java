/*
 * Runs a report refresh on a background intent-service thread while a shared, reference-counted
 * partial wake lock is held. startUpdate takes the lock and starts the service only when the lock
 * is not already held, so a request that arrives while an update runs is dropped. onHandleIntent
 * fetches reports for the active stations in batches, stores the matches and releases the lock in
 * a finally block. It then tells the dashboard and the widgets the outcome: null means success,
 * and otherwise an error text.
 */
package com.DalneVel.AirReport_Core.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.Log;

import com.DalneVel.AirReport_Core.DashboardActivity;
import com.DalneVel.AirReport_Core.StationDatabase;
import com.DalneVel.AirReport_Core.Widget.AirReportWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdateReportsService extends IntentService {
	/**
	 * Created on first use and shared by every caller of getWakeLock.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	private StationDatabase store = null;

	public UpdateReportsService() {
		super("UpdateReportsService.class");
		Log.d("AIRREPORT",
				new Date(System.currentTimeMillis()).toGMTString()
						+ " SERVICE CREATED");
	}

	private void fetchReports() throws IOException {
		final List<String> icaos = store.getActiveIcaos();
		final int nIcaos = icaos.size();

		final StringBuilder buffer = new StringBuilder();
		final List<String> metarLines = new ArrayList<String>();
		final List<String> tafLines = new ArrayList<String>();

		final MetarFetcher metarFetcher = new MetarFetcher(this);

		// Requests at most 100 stations at a time; 250 stations become the batches 0–100, 100–200
		// and 200–250.
		for (int startIndex = 0; startIndex < nIcaos; startIndex += 100) {

			int endIndex = Math.min(startIndex + 100, nIcaos);
			List<String> stationIds = icaos.subList(startIndex, endIndex);

			// build an ID search string
			buffer.setLength(0);
			for(String icao : stationIds) {
				buffer.append(icao.trim() + "+");
			}
			// Each batch holds at least one id, so there is always a trailing '+' to remove.
			buffer.setLength(buffer.length()-1); // trim off last '+'

			// toString() copies the ids before fetchUrl reuses the buffer for the URL and the
			// response.
			metarFetcher.fetchUrl(buffer.toString() , buffer, "most+recent+only");
			metarFetcher.parseReports(buffer, stationIds.size(), metarLines, tafLines);
			// Runs after each batch fetched without an exception. A failure in a later batch
			// propagates to runUpdate, and batches already stored stay stored.
			store.setRefreshTime(System.currentTimeMillis());
			

			// match the station only in the part of a report before "RMK";
			// the last matching report wins
			for(String icao : stationIds) {
				// metarLines and tafLines grow across batches, so the match search also covers
				// reports from earlier batches. A station with no match is stored with null.
				String bestMetar = null;
				for (String line : metarLines) {
					String compareString = line;
					// Only the text before the first "RMK" is compared, so "KJFK 121251Z ... RMK
					// AO2" matches KJFK, while a station id that appears only after RMK does not
					// match.
					if(line.contains("RMK")) { compareString = line.substring(0, line.indexOf("RMK")); } 

					if (compareString.contains(" " + icao + " ") || compareString.startsWith(icao)) {
						bestMetar = line;
					}
				}
				String bestTaf = null;
				for (String line : tafLines) {
					String compareString = line;
					if(line.contains("RMK")) { compareString = line.substring(0, line.indexOf("RMK")); } 

					if (compareString.contains(" " + icao + " ") || compareString.startsWith(icao)) {
						bestTaf = line;
					}
				}
				store.updateActive(icao, bestMetar, bestTaf);
			}			
		}
	}

	private void runUpdate(final Intent intent) {
		Log.d("AIRREPORT", "SERVICE STARTED");

		try {
			// Taken here: the constructor runs before the service has its application.
			store = StationDatabase.getInstance(getApplication());
			fetchReports();
			store = null;
			finishUpdate(null);

		} catch (final Exception ex) {
			// A non-null err reports failure, also for an exception without a message.
			finishUpdate(ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString());
		}
	}

	private void finishUpdate(final String err) {
		Log.d("AIRREPORT", new Date(System.currentTimeMillis()).toGMTString()
				+ " SERVICE COMPLETE");

		// Notify the dashboard and the widgets of the result.
		DashboardActivity.onReportUpdateComplete(err);
		AirReportWidget.onUpdateResult(this, err);
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		// Covers starts that bypass acquireWakeLockAndStart; that path already holds the lock, so
		// it is not acquired a second time.
		if (!getWakeLock(this).isHeld()) {
			getWakeLock(this).acquire();
		}
		super.onStart(intent, startId);
	}

	// Whether the update wake lock is currently held.
	public static synchronized boolean isWakeLockHeld(final Context context) {
		return getWakeLock(context).isHeld();
	}

	// Acquires the wake lock and starts the service, unless the lock is
	// already held.
	public static synchronized boolean acquireWakeLockAndStart(final Context context,
			final Intent intent) {
		boolean started = false;

		// Fails loudly here, before any attempt to acquire the lock.
		if (PackageManager.PERMISSION_DENIED == context.getPackageManager().checkPermission(
				"android.permission.WAKE_LOCK", context.getPackageName())) {
			throw new RuntimeException(
					"Application requires the WAKE_LOCK permission!");
		}

		if (!getWakeLock(context).isHeld()) {
			getWakeLock(context).acquire();
			context.startService(intent);
			started = true;
		}

		return started;
	}

	public static void startUpdate(final Context context) {
		final Intent intent = new Intent(context, UpdateReportsService.class);
		acquireWakeLockAndStart(context, intent);
	}

	private static PowerManager.WakeLock getWakeLock(final Context context) {
		if (wakeLock == null) {
			final PowerManager powerManager = (PowerManager) context
					.getSystemService(POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"com.DalneVel.AirReport.wakelock");
			// Reference counting requires each acquire to be matched by one release in
			// onHandleIntent.
			wakeLock.setReferenceCounted(true);
		}
		return wakeLock;
	}

	private static synchronized void releaseWakeLock(final Context context) {
		getWakeLock(context).release();
	}

	@Override
	protected final void onHandleIntent(final Intent intent) {
		try {
			runUpdate(intent);
		} finally {
			// Released even when runUpdate throws, so each handled intent gives back the acquire
			// made for it.
			releaseWakeLock(this);
		}
	}

}
