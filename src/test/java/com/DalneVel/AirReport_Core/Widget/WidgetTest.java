/*
 * Covers the home-screen widget from placement to deletion. configure binds a new widget id and
 * runs WidgetConfigurationActivity as a host would. place then picks a station and returns the id
 * handed back in the result. The tests drive the widget with broadcasts that are flushed by idling
 * the main looper, and read its views through the AppWidgetManager shadow. They check the minute
 * alarm against screen on/off, the update request for an overdue station and its holdoff after a
 * failure, pruning when the last widget goes, and the touch intent.
 */
package com.DalneVel.AirReport_Core.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.AppTestBase;
import com.DalneVel.AirReport_Core.DashboardActivity;
import com.DalneVel.AirReport_Core.Services.UpdateReportsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Job 16: the home-screen widget, placed by the host as Android places it. */
public class WidgetTest extends AppTestBase {

	private ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(context()));
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Idling the main looper after sending makes every receiver run before the caller checks the
	 * result.
	 */
	private void broadcast(Intent intent) {
		context().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds a new widget id to the provider, then runs its configuration as the host does. */
	private ActivityController<WidgetConfigurationActivity> configure() {
		// widgetupdating is the layout the widget starts with before the provider draws it; the id
		// travels as EXTRA_APPWIDGET_ID, as a host sends it.
		int id = widgets().createWidget(AirReportWidget.class, R.layout.widgetupdating);
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context(), WidgetConfigurationActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup();
	}

	/**
	 * Add stays disabled until a station row is clicked. The widget id is read back from the
	 * result intent, and -1 means none came back.
	 */
	private int place(String icao) {
		WidgetConfigurationActivity config = configure().get();
		assertFalse(config.findViewById(R.id.ddetailaction).isEnabled());
		ListView list = (ListView) config.findViewById(R.id.stationlistview);
		for (int i = 0; i < config.adapter.getCount(); i++) {
			// The item click passes a null view, so the configuration's listener gets only the
			// position.
			if (config.adapter.getItem(i).icao.equals(icao)) list.performItemClick(null, i, i);
		}
		config.findViewById(R.id.ddetailaction).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		return shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	}

	private String text(int widget, int id) {
		return ((TextView) widgets().getViewFor(widget).findViewById(id)).getText().toString();
	}

	private int shown(int widget, int id) {
		return widgets().getViewFor(widget).findViewById(id).getVisibility();
	}

	private void deleted(int widget) {
		// Sent by explicit component, so only AirReportWidget receives the deletion.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(context(), AirReportWidget.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
	}

	@Test
	public void placingAWidgetDrawsItsStationAndRunsTheMinuteAlarmWhileTheScreenIsOn() throws Exception {
		importBundledStations();
		store().addActiveStation("KSFO");
		store().updateActive("KSFO", "KSFO " + zulu(20) + " 28010KT 10SM FEW015 14/09 A3002", null);

		int widget = place("KSFO");
		assertEquals("San Francisco Intl - KSFO", text(widget, R.id.icao));
		assertAge(20, text(widget, R.id.age));
		assertEquals("280° 10kt", text(widget, R.id.decoded_wind));
		assertEquals(View.VISIBLE, shown(widget, R.id.fri_vfr));
		assertEquals(View.GONE, shown(widget, R.id.widgetmessage));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// 60000 ms is the one-minute update interval; screen off cancels the alarm and screen on
		// schedules it again.
		assertEquals(60000, alarm.getIntervalMs());

		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertNull(alarms().getNextScheduledAlarm());
		broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertNotNull(alarms().getNextScheduledAlarm());

		// raw reports, as the settings ask, on the next tick
		store().setBoolean("DECODED", false);
		broadcast(new Intent("AirReport_Core.WidgetUpdate"));
		assertTrue(text(widget, R.id.raw_metar).startsWith("KSFO "));

		// a configuration left with Cancel places nothing
		WidgetConfigurationActivity cancelled = configure().get();
		cancelled.findViewById(R.id.ddetailhome).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// Cancel stores no widget, so the single id is still the one placed above.
		assertEquals(1, store().getWidgetIds().length);
	}

	@Test
	public void anOverdueStationRequestsAnUpdateAndAFailureHoldsOffFiveTicks() throws Exception {
		importBundledStations();
		store().addActiveStation("KSFO");
		store().addActiveStation("EGLL");
		store().updateActive("KSFO", "KSFO " + zulu(20) + " 28010KT 10SM FEW015 14/09 A3002", null);
		store().setBoolean("AUTO_UPDATE", true); // auto update on (the pro version's setting)
		int sfo = place("KSFO");
		// The service is created before EGLL's widget is placed so it is ready when the overdue
		// request starts it; KSFO's 20-minute-old report asks for nothing.
		UpdateReportsService service = createService();
		int egll = place("EGLL"); // no report: overdue, so an update is asked for and shown
		assertTrue(UpdateReportsService.isWakeLockHeld(context()));
		// Child 1 of the widget root is where the UPDATING text appears while the request runs.
		assertEquals(context().getString(R.string.UPDATING), ((TextView) ((android.view.ViewGroup) widgets().getViewFor(egll)).getChildAt(1)).getText().toString());
		assertEquals(View.GONE, shown(sfo, R.id.widgetmessage));

		runStartedService(service); // no weather server here: the update fails
		// Five WidgetUpdate ticks match WIDGET_RETRY_HOLDOFF of 5: EGLL keeps its message and only
		// the sixth tick asks again, which the held wake lock shows.
		for (int tick = 0; tick < 5; tick++) {
			broadcast(new Intent("AirReport_Core.WidgetUpdate"));
			assertEquals(View.VISIBLE, shown(egll, R.id.widgetmessage));
			assertEquals(View.GONE, shown(sfo, R.id.widgetmessage));
		}
		broadcast(new Intent("AirReport_Core.WidgetUpdate")); // holdoff over: asks again
		assertTrue(UpdateReportsService.isWakeLockHeld(context()));
	}

	@Test
	public void deletingTheLastWidgetStopsTheAlarmAndPrunesItsStation() throws Exception {
		importBundledStations();
		store().addActiveStation("KSFO");
		store().addActiveStation("EGLL");
		int sfo = place("KSFO"), egll = place("EGLL");
		// KSFO is now kept active only by its widget, while EGLL stays on the dashboard.
		store().removeMapping("KSFO"); // off the dashboard, kept by its widget

		deleted(egll);
		assertEquals(1, store().getWidgetIds().length);
		assertNotNull(alarms().getNextScheduledAlarm());
		assertTrue(store().getActiveIcaos().contains("KSFO"));

		deleted(sfo);
		assertEquals(0, store().getWidgetIds().length);
		// With the last widget gone, the alarm is cancelled and KSFO is pruned because nothing
		// keeps it; EGLL stays for the dashboard and the screen receivers are unregistered.
		assertNull(alarms().getNextScheduledAlarm());
		assertFalse(store().getActiveIcaos().contains("KSFO"));
		assertTrue(store().getActiveIcaos().contains("EGLL"));
		assertEquals(0, screenReceivers());

		place("EGLL"); // a first widget again: one screen receiver, not a second
		assertEquals(1, screenReceivers());
	}

	/**
	 * Counts receivers registered with the application for ACTION_SCREEN_OFF, which shows whether
	 * placing a widget registers them again.
	 */
	private int screenReceivers() {
		return shadowOf((android.app.Application) context()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size();
	}

	@Test
	public void touchingAWidgetOpensTheDashboardWithItsOwnId() throws Exception {
		importBundledStations();
		store().addActiveStation("KSFO");
		store().addActiveStation("EGLL");
		int sfo = place("KSFO");
		place("EGLL");
		// EGLL is placed after KSFO, so getting KSFO's id back shows the touch intent carries its
		// own widget's id and not the latest one.
		widgets().getViewFor(sfo).findViewById(R.id.llwidget).performClick();
		Intent started = shadowOf((android.app.Application) context()).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(sfo, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}
}
