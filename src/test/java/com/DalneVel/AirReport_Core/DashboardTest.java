/*
 * Builds dashboards over the bundled station list, with KSFO reported and EGLL unreported. It then
 * checks row text, badges, the update bar, settings changes applied on resume, stale counting and
 * stored order.
 */
package com.DalneVel.AirReport_Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DalneVel.AirReport.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 3: the dashboard lists the active dashboard's stations in the chosen format. */
public class DashboardTest extends AppTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	/**
	 * getView with no convertView or parent inflates a fresh row for the item; a missing code
	 * fails with the code as its message.
	 */
	private static View row(DashboardActivity dash, String icao) {
		for (int i = 0; i < dash.adapter.getCount(); i++) {
			if (dash.adapter.getItem(i).icao.equals(icao)) return dash.adapter.getView(i, null, null);
		}
		throw new AssertionError(icao);
	}

	private void twoStations() throws Exception {
		importBundledStations();
		store().addActiveStation("KSFO");
		store().addActiveStation("EGLL");
		// The METAR is 20 minutes old and comes with no TAF; EGLL gets no report at all.
		store().updateActive("KSFO", "KSFO " + zulu(20) + " 28010KT 10SM FEW015 14/09 A3002", null);
		// A refresh time makes the update bar show its Last updated line.
		store().setRefreshTime(System.currentTimeMillis());
	}

	@Test
	public void rowsShowLabelAgeCategoryAndDecodedOrRawReport() throws Exception {
		twoStations();
		ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
		DashboardActivity dash = c.get();
		assertEquals("Dashboard MAIN", text(dash.findViewById(android.R.id.content), R.id.dashName));
		// The first child of the update bar holds the status text.
		String status = ((TextView) ((ViewGroup) dash.findViewById(R.id.updateBar)).getChildAt(0)).getText().toString();
		assertTrue(status, status.startsWith("Last updated ") && status.endsWith(" UTC"));
		assertEquals(2, dash.adapter.getCount());
		assertEquals(View.GONE, dash.findViewById(android.R.id.empty).getVisibility());

		View sfo = row(dash, "KSFO"), egll = row(dash, "EGLL");
		assertEquals("San Francisco Intl - KSFO", text(sfo, R.id.icao));
		assertAge(20, text(sfo, R.id.age));
		// With the default thresholds, 10SM and only few clouds earn the VFR badge; EGLL has no
		// report and shows UNK.
		assertEquals(View.VISIBLE, shown(sfo, R.id.fri_vfr));
		assertEquals(View.GONE, shown(sfo, R.id.fri_unk));
		// 28010KT decodes to 280° at 10 knots with the short suffix kt; FEW015 means 015 hundreds
		// of feet, so 1500ft.
		assertEquals("280° 10kt", text(sfo, R.id.decoded_wind));
		assertEquals("Few at 1500ft", text(sfo, R.id.decoded_cloud));
		assertEquals("No Data", text(egll, R.id.decoded_cloud));
		assertEquals(View.VISIBLE, shown(egll, R.id.fri_unk));

		// raw reports, code first, local time: applied when the dashboard comes back
		Settings.decoded = false;
		Settings.nameFirst = false;
		Settings.useUtc = false;
		c.pause().resume();
		View raw = row(dash, "KSFO");
		assertEquals("KSFO - San Francisco Intl", text(raw, R.id.icao));
		// Raw mode shows the report text as stored.
		assertTrue(text(raw, R.id.raw_metar).startsWith("KSFO " + zulu(20) + " 28010KT"));
		status = ((TextView) ((ViewGroup) dash.findViewById(R.id.updateBar)).getChildAt(0)).getText().toString();
		assertTrue(status, status.endsWith(" LT"));
	}

	@Test
	public void staleStationsAreThoseWithoutAValidReport() throws Exception {
		twoStations();
		store().addActiveStation("KLAX");
		store().updateActive("EGLL", "EGLL " + zulu(120) + " 24012KT 9999 BKN012 09/07 Q1012", null);
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// KSFO is 20 minutes old (valid for an hour), EGLL two hours old, KLAX has none
		assertEquals(2, dash.countStale());
	}

	@Test
	public void stationsListInTheirStoredOrderWithNewOnesFirst() throws Exception {
		twoStations();
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Writes the adapter's order to the database, so positions are fixed before KLAX arrives.
		store().updateMappingOrder(dash.adapter.getStations());
		String first = ((Station) dash.adapter.getStations().get(0)).icao;
		store().addActiveStation("KLAX");
		// A newly added station goes to the top, and the rest shift down one place.
		assertEquals("KLAX", ((Station) store().getActiveStations().get(0)).icao);
		assertEquals(first, ((Station) store().getActiveStations().get(1)).icao);
	}
}
