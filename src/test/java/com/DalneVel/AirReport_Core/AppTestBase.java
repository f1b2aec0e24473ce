package com.DalneVel.AirReport_Core;

import android.content.Context;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.metar.ReportDecoder;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application, but the app's own statics live on; they are put
 * back as a new process would have them, so the next test's Application starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected StationDatabase store() {
		return StationDatabase.getInstance(context());
	}

	/** Loads the bundled station list the way the setup does, without the server. */
	protected void importBundledStations() throws Exception {
		StationDatabase db = store();
		BufferedReader r = new BufferedReader(new InputStreamReader(context().getResources().openRawResource(R.raw.stations)));
		int locations = Integer.parseInt(r.readLine());
		int total = locations + Integer.parseInt(r.readLine());
		for (int i = 0; i < total; i++) {
			String[] values = r.readLine().split(",");
			if (i < locations) db.addLocation(values); else db.addStation(values);
		}
		db.setStationLevel(1);
		db.setInt("IATA", 1);
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@After
	public void resetProcess() throws Exception {
		setStatic(StationDatabase.class, "instance", null);
		setStatic(Station.class, "appContext", null);
		setStatic(ReportDecoder.class, "appContext", null);
		setStatic(Class.forName("com.DalneVel.AirReport_Core.Services.UpdateReportsService"), "wakeLock", null);
		setStatic(Class.forName("com.DalneVel.AirReport_Core.Widget.AirReportWidget"), "alarmSet", false);
		DashboardActivity.setInstance(null);
		UpdateActivityDialog.eulaAccepted = false;
		ReportDecoder.setThresholds(new int[] {500, 1, 1000, 3, 3000, 5}, true);
		Settings.proVersion = false;
		Settings.decoded = Settings.useUtc = Settings.enabledFlag = true;
		Settings.sortInstructions = Settings.searchInstructions = Settings.nameFirst = true;
	}
}
