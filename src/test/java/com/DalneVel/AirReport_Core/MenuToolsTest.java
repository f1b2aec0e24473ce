/*
 * Drives the dashboard menu. Export writes every dashboard to a text file in external storage, and
 * import rebuilds the dashboards from it. Send logs asks for confirmation, then SendLogActivity
 * collects the app's log and opens a mail chooser. About opens the lite popup and records that its
 * version was seen.
 */
package com.DalneVel.AirReport_Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.DalneVel.AirReport.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 13, 14 and 15: export and import, send logs, the about popup. */
public class MenuToolsTest extends AppTestBase {

	private DashboardActivity dashboard() throws Exception {
		importBundledStations();
		store().addActiveStation("KSFO");
		store().addActiveStation("EGLL");
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Storing the shown order fixes the sequence the export must reproduce.
		store().updateMappingOrder(dash.adapter.getStations());
		return dash;
	}

	@Test
	public void exportWritesEveryDashboardInOrderAndImportRebuildsThem() throws Exception {
		DashboardActivity dash = dashboard();
		// The two MAIN stations, in the order the dashboard lists them.
		String main = ((Station) dash.adapter.getStations().get(0)).icao + "," + ((Station) dash.adapter.getStations().get(1)).icao;
		store().addDashboard("WORK");
		store().setActiveDashboard("WORK");
		store().addActiveStation("KJFK");
		store().setActiveDashboard("MAIN");

		shadowOf(dash).clickMenuItem(9); // Export
		assertEquals(dash.getString(R.string.EXPORT_COMPLETE), ShadowToast.getTextOfLatestToast());
		File file = new File(Environment.getExternalStorageDirectory(), "airreport.txt");
		// Each dashboard is written as Dashboard:NAME followed by its codes, with every item
		// ending in a comma.
		assertEquals("Dashboard:MAIN," + main + ",Dashboard:WORK,KJFK,", new String(Files.readAllBytes(file.toPath())));

		store().removeDashboard("WORK");
		store().removeMapping("KSFO");
		// These changes make the rebuild visible: WORK is gone, KSFO is off MAIN, and LFPG is held
		// only by widget 7.
		store().addWidget(7, "LFPG"); // a widget's station on no dashboard
		shadowOf(dash).clickMenuItem(10); // Import
		assertEquals(dash.getString(R.string.IMPORT_COMPLETE), ShadowToast.getTextOfLatestToast());
		assertEquals(2, store().getDashboards().size());
		// After the import, WORK, the last dashboard in the file, is the active one.
		assertEquals("Dashboard WORK", ((TextView) dash.findViewById(R.id.dashName)).getText().toString());
		store().setActiveDashboard("MAIN");
		assertEquals(2, store().getActiveStations().size());
		// Four active stations: KSFO, EGLL and KJFK from the file, plus the widget's LFPG, which
		// the import keeps.
		assertEquals(4, store().getActiveCount());
		assertEquals("LFPG", store().getStationForWidget(7).icao);
	}

	@Test
	public void importWithoutAFileFails() throws Exception {
		DashboardActivity dash = dashboard();
		shadowOf(dash).clickMenuItem(10);
		// No airreport.txt exists yet, so the read fails and its exception shows in the toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed: java.io.FileNotFoundException"));
		assertEquals(2, store().getActiveStations().size());

		// an empty file fails too, with the dashboard kept
		Files.write(new File(Environment.getExternalStorageDirectory(), "airreport.txt").toPath(), new byte[0]);
		shadowOf(dash).clickMenuItem(10);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed: "));
		assertEquals(2, store().getActiveStations().size());
		assertEquals(1, store().getDashboards().size());
	}

	@Test
	public void sendLogsCollectsTheAppsLogAndOpensTheSendChooser() throws Exception {
		DashboardActivity dash = dashboard();
		shadowOf(dash).getNextStartedActivity(); // the about popup
		shadowOf(dash).clickMenuItem(11); // Send logs
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The positive button sends the SEND_LOG request as an activity start.
		Intent request = shadowOf(dash).getNextStartedActivity();
		assertEquals("com.DalneVel.AirReport.intent.action.SEND_LOG", request.getAction());

		SendLogActivity send = Robolectric.buildActivity(SendLogActivity.class, request).setup().get();
		// SendLogActivity gathers the log in the background and finishes once the chooser is
		// started.
		waitFor(send::isFinishing);
		Intent chooser = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent as EXTRA_INTENT, and the log is the mail's text.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@mail.example", mail.getDataString());
		String log = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(log, log.contains("D/AIRREPORT: ") && log.contains("DASHBOARDS ONCREATE"));
		assertFalse(log, log.contains("LifecycleMonitor")); // other tags are silenced by the specs
	}

	@Test
	public void aboutShowsTheTextAndMarksTheVersionSeen() throws Exception {
		DashboardActivity dash = dashboard();
		shadowOf(dash).getNextStartedActivity(); // lite: at every start
		shadowOf(dash).clickMenuItem(7); // About
		Intent about = shadowOf(dash).getNextStartedActivity();
		PopupActivityDialog popup = Robolectric.buildActivity(PopupActivityDialog.class, about).setup().get();
		assertEquals(popup.getString(R.string.INIT_TITLE_LITE), popup.getTitle().toString());
		assertEquals("file:///android_asset/about.html", shadowOf((WebView) popup.findViewById(R.id.initial_text)).getLastLoadedUrl());

		Button a = (Button) popup.findViewById(R.id.initialA), b = (Button) popup.findViewById(R.id.initialB);
		// Picks each button by its text rather than by its position.
		Button view = a.getText().toString().equals("View") ? a : b, close = view == a ? b : a;
		assertEquals("Close", close.getText().toString());
		view.performClick();
		// View starts the store page for the app's package.
		assertEquals("http://market.android.com/details?id=com.DalneVel.AirReport", shadowOf(popup).getNextStartedActivity().getDataString());
		// The seen mark is stored in the AirReportSettings preferences, and isFirstRun then
		// reports false.
		assertTrue(popup.getSharedPreferences("AirReportSettings", 0).getBoolean("INIT_DONE7", false));
		assertFalse(PopupActivityDialog.isFirstRun(popup));
		close.performClick();
		assertTrue(popup.isFinishing());
	}
}
