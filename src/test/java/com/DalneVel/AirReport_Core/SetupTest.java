/*
 * Covers first-run setup in UpdateActivityDialog. The EULA is shown first, and accepting it starts
 * UpdateStationsTask. That task imports the bundled station list, applies each newer level the
 * update server offers and pings it. startServer writes level files under a temporary root and
 * serves them with StandInServer. acceptEula and resultDialog follow the dialog sequence. The
 * tests check the store, the task and the dialogs, covering a missing server, a malformed level, a
 * rotation mid-update, a decline and a back press.
 */
package com.DalneVel.AirReport_Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.DalneVel.AirReport.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/** Job 2: first-run setup, against the stand-in update server. */
public class SetupTest extends AppTestBase {
	/**
	 * The EULA dialog from the last acceptEula; resultDialog waits until the latest alert dialog
	 * is some other one.
	 */
	private AlertDialog eula;

	/** Level 3 on the server; levels 2 and 3 each add one station. */
	private void startServer() throws Exception {
		// The level file names 3 as the newest level; files 2 and 3 each hold one country and one
		// station in the same layout.
		Path stations = Files.createDirectories(tmp.getRoot().toPath().resolve("stations"));
		Files.write(stations.resolve("level"), "3\n".getBytes());
		Files.write(stations.resolve("2"), "1\n1\n21,Norway\nENGM,Oslo Gardermoen,21,60.194,11.100,OSL\n".getBytes());
		Files.write(stations.resolve("3"), "1\n1\n22,Iceland\nBIKF,Keflavik,22,63.985,-22.605,KEF\n".getBytes());
		// The server serves the temporary root, so the level files are reached under stations/.
		server = StandInServer.start(tmp.getRoot().toPath());
	}

	private UpdateActivityDialog acceptEula() {
		// Setup shows the EULA first; accepting it writes EULA true into AirReportSettings and
		// starts the station update.
		UpdateActivityDialog activity = Robolectric.buildActivity(UpdateActivityDialog.class).setup().get();
		eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.EULA), shadowOf(eula).getMessage().toString());
		click(eula, DialogInterface.BUTTON_POSITIVE);
		return activity;
	}

	private AlertDialog resultDialog() throws Exception {
		// The update runs off the main thread, so the test polls for the result dialog instead of
		// reading it at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != eula);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void acceptImportsTheBundledListThenEachNewerLevelAndPings() throws Exception {
		startServer();
		UpdateActivityDialog activity = acceptEula();
		assertTrue(activity.getSharedPreferences("AirReportSettings", 0).getBoolean("EULA", false));
		AlertDialog result = resultDialog();

		assertEquals("Station updates complete", shadowOf(result).getMessage().toString());
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
		// Level 3 means the bundled level 1 was followed by levels 2 and 3 in order, which add
		// Oslo and Keflavik.
		assertEquals(3, store().getStationLevel());
		assertEquals(1, store().searchStations("KSFO").size());
		assertEquals(1, store().searchStations("Oslo").size());
		assertEquals(1, store().searchStations("Keflavik").size());
		waitFor(() -> server.pings("/ping/lite") == 1);

		click(result, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withTheServerDownTheBundledImportStandsAndTheCheckFails() throws Exception {
		// No startServer here: the bundled import stands at level 1 with its 36 stations, the
		// online check fails, and the activity stays open to show the error.
		UpdateActivityDialog activity = acceptEula();
		AlertDialog result = resultDialog();
		assertTrue(shadowOf(result).getMessage().toString().contains("Could not check online for updates"));
		assertEquals(1, store().getStationLevel());
		assertEquals(36, store().searchStations("").size());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aTruncatedLevelFileFailsAndLeavesTheDatabaseFree() throws Exception {
		startServer();
		// The rewritten level 3 file keeps its station line but changes the second header line, so
		// parsing ends in a NullPointerException whose text the result dialog shows.
		Files.write(tmp.getRoot().toPath().resolve("stations").resolve("3"), "1\n2\n22,Iceland\nBIKF,Keflavik,22,63.985,-22.605,KEF\n".getBytes());
		acceptEula();
		assertTrue(shadowOf(resultDialog()).getMessage().toString().startsWith("java.lang.NullPointerException"));
		// read on another thread, which waits while the task's thread holds a transaction
		FutureTask<Integer> level = new FutureTask<Integer>(() -> store().getStationLevel());
		new Thread(level).start();
		// The 10 s timeout makes the test fail rather than hang if the failed task left its
		// transaction open; reading 2 shows level 2 committed and level 3 rolled back, so Keflavik
		// is absent.
		assertEquals(2, (int) level.get(10, TimeUnit.SECONDS));
		assertEquals(0, store().searchStations("Keflavik").size());
	}

	@Test
	public void anUpdateThatFailsWhileTheScreenRotatesRunsAgainAndShowsItsResult() throws Exception {
		// Setting eulaAccepted skips the EULA dialog, so setup starts the task directly.
		UpdateActivityDialog.eulaAccepted = true;
		store().getDatabase().beginTransaction(); // holds the task at its first read until the rotation
		ActivityController<UpdateActivityDialog> first = Robolectric.buildActivity(UpdateActivityDialog.class).setup();
		UpdateStationsTask failed = first.get().updateTask;
		// The retained object is what Android hands to the recreated activity; the test passes it
		// in with setLastNonConfigurationInstance before the second setup.
		Object retained = first.get().onRetainNonConfigurationInstance();
		first.pause().stop().destroy();
		store().getDatabase().endTransaction();
		// Ending the transaction releases the task; get waits up to 20 s for it to finish.
		failed.get(20, TimeUnit.SECONDS); // no server: the check fails
		shadowOf(Looper.getMainLooper()).idle(); // its result arrives with no screen attached

		ActivityController<UpdateActivityDialog> second = Robolectric.buildActivity(UpdateActivityDialog.class);
		shadowOf(second.get()).setLastNonConfigurationInstance(retained);
		second.setup();
		// The first task finished with no screen attached, so the new activity starts another task
		// and then shows that task's failure.
		assertNotSame(failed, second.get().updateTask);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Could not check online for updates"));
	}

	@Test
	public void declineClosesWithoutImporting() {
		UpdateActivityDialog activity = Robolectric.buildActivity(UpdateActivityDialog.class).setup().get();
		// Declining leaves level 0 with no stations, so not even the bundled list was imported.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertEquals(0, store().getStationLevel());
		assertEquals(0, store().searchStations("").size());
	}

	@Test
	public void backAsksAndExitCancelsTheUpdate() throws Exception {
		UpdateActivityDialog.eulaAccepted = true;
		UpdateActivityDialog activity = Robolectric.buildActivity(UpdateActivityDialog.class).setup().get();
		UpdateStationsTask task = activity.updateTask;

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.EXITMESSAGE), shadowOf(ask).getMessage().toString());
		// The positive button on the exit question keeps the update running; the negative one
		// cancels the task and finishes the activity.
		click(ask, DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(task.isCancelled());
		assertTrue(activity.isFinishing());
		// Waiting for FINISHED lets the cancelled background work end before the test returns.
		waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
	}
}
