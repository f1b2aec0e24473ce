/*
 * Base of the app tests: each test runs under Robolectric with helpers that drive the app as a
 * device would. The helpers import stations, serve reports, run the update service, press dialog
 * buttons and wait on background work. Waiting helpers poll in 20 ms steps while idling the main
 * looper. After every test, resetProcess stops any server, closes and retires the database and
 * writes the app's statics back to their start values.
 */
package com.DalneVel.AirReport_Core;

import android.content.Context;

import com.DalneVel.AirReport_Core.Services.UpdateReportsService;
import com.DalneVel.AirReport_Core.Widget.AirReportWidget;
import com.DalneVel.AirReport_Core.metar.ReportDecoder;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test a new Application, but the app's own statics live on; they are put
 * back as a new process would have them, so the next test's Application starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * A new folder for each test, deleted afterwards, holds the report files that serve writes.
	 */
	@org.junit.Rule
	public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();
	/**
	 * Databases of earlier tests, kept reachable: StationDatabase.finalize clears the singleton, and
	 * a process that ends never runs it on a later test's database.
	 */
	private static final java.util.List<StationDatabase> retired = new java.util.ArrayList<StationDatabase>();
	/** The stand-in servers a test started; stopped after it. */
	protected StandInServer server;

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected StationDatabase store() {
		return StationDatabase.getInstance(context());
	}

	/** Imports the bundled station list through the app's own setup (EULA accepted, no server). */
	protected void importBundledStations() throws Exception {
		// This must be set before the activity is built, since setup runs its onCreate at once.
		UpdateActivityDialog.eulaAccepted = true;
		UpdateActivityDialog setup = org.robolectric.Robolectric.buildActivity(UpdateActivityDialog.class).setup().get();
		// AsyncTask sets FINISHED on the main thread, so the idling inside waitFor is what lets
		// the status arrive.
		waitFor(() -> setup.updateTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
	}

	/** DDHHMMZ of a report made the given number of minutes ago. */
	protected static String zulu(int minutesAgo) {
		SimpleDateFormat f = new SimpleDateFormat("ddHHmm'Z'");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The long 60000L keeps the product from overflowing int. A negative count gives a future
		// time: -1440 is one day ahead.
		return f.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
	}

	/**
	 * Checks a shown age of a report made zulu(minutes) ago: DDHHMMZ drops the seconds, so a minute
	 * may turn while the test runs.
	 */
	protected static void assertAge(int minutes, String shown) {
		if (!shown.contains(minutes + " mins ago") && !shown.contains((minutes + 1) + " mins ago")) {
			throw new AssertionError(shown);
		}
	}

	/** Lets background work (tasks, threads, the update service) run, with the main looper idled. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 20 ms, about 20 seconds; each round idles the main looper so
		// posted results land.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		if (!done.getAsBoolean()) throw new AssertionError("timed out");
	}

	/** Starts the stand-in servers on the given reports, one per line. */
	protected void serve(String metars, String tafs) throws Exception {
		java.nio.file.Files.write(tmp.getRoot().toPath().resolve("metars.txt"), metars.getBytes());
		java.nio.file.Files.write(tmp.getRoot().toPath().resolve("tafs.txt"), tafs.getBytes());
		server = StandInServer.start(tmp.getRoot().toPath());
	}

	/** The update service, created as Android creates it; made before the app asks for it. */
	protected UpdateReportsService createService() {
		return org.robolectric.Robolectric.buildService(UpdateReportsService.class).create().get();
	}

	/**
	 * Hands the service the start the app asked Android for, and waits until it lets go. The main
	 * looper is idled only then: while an update runs, the status bar blinks without end.
	 */
	protected void runStartedService(UpdateReportsService service) throws Exception {
		// The intent is the one the app passed to startService, as recorded by the shadow
		// application; it runs with flags 0 and start id 1.
		service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		// Polls the service's wake lock for up to about 20 seconds; the service releases it when
		// the update ends.
		for (int i = 0; i < 1000 && UpdateReportsService.isWakeLockHeld(context()); i++) Thread.sleep(20);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Presses a dialog button; its listener runs from the main looper, as on Android. */
	protected static void click(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the click posted, so the listener's effects are visible on return.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on that class, and set(null, ...) works for
		// static fields alone.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@After
	public void resetProcess() throws Exception {
		if (server != null) server.stop();
		retired.add(store());
		store().getDatabase().close();
		setStatic(StationDatabase.class, "instance", null);
		setStatic(Station.class, "appContext", null);
		setStatic(ReportDecoder.class, "appContext", null);
		setStatic(UpdateReportsService.class, "wakeLock", null);
		setStatic(AirReportWidget.class, "alarmSet", false);
		setStatic(AirReportWidget.class, "receiver", null);
		DashboardActivity.setInstance(null);
		UpdateActivityDialog.eulaAccepted = false;
		// Puts back the standard thresholds, the same numbers ProMenuTest expects from
		// defaultThresholds.
		ReportDecoder.setThresholds(new int[] {500, 1, 1000, 3, 3000, 5}, true);
		int[] units = {6, 10, 6, 8, 7, 0, 1};
		// Element i gets the unit code units[i] from UnitFormatter's table, for example 10 for
		// hectopascals and 8 for Celsius.
		for (int i = 0; i < units.length; i++) ReportDecoder.setElementUnit(i, units[i]);
		Settings.proVersion = false;
		Settings.decoded = Settings.useUtc = Settings.enabledFlag = true;
		Settings.sortInstructions = Settings.searchInstructions = Settings.nameFirst = true;
	}
}
