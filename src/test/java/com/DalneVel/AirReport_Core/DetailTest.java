/*
 * Opens the detail activity the way a user would, by clicking a dashboard row. It checks the
 * header, the decoded METAR and TAF rows, the flight category and flag badges, the raw and key
 * dialogs and the menu. A second test checks the empty state of a station with no reports.
 */
package com.DalneVel.AirReport_Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.DalneVel.AirReport.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: tapping a dashboard row opens the station's detail. */
public class DetailTest extends AppTestBase {
	/**
	 * QQQQ is a group the decoder cannot read, and RMK AO2 adds remarks; both set flags checked
	 * below.
	 */
	private static final String METAR_TAIL = " 28010KT 10SM FEW015 14/09 A3002 QQQQ RMK AO2";

	private DetailActivity openFromDashboard(String icao) throws Exception {
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Taking the popup's intent first leaves the detail intent as the next one.
		shadowOf(dash).getNextStartedActivity(); // the about popup
		ListView list = (ListView) dash.findViewById(R.id.stationlistview);
		for (int i = 0; i < dash.adapter.getCount(); i++) {
			// Position and id are both the row index; the click starts the detail activity.
			if (dash.adapter.getItem(i).icao.equals(icao)) list.performItemClick(null, i, i);
		}
		Intent next = shadowOf(dash).getNextStartedActivity();
		// The detail activity is built from that intent, so it shows the clicked station.
		return Robolectric.buildActivity(DetailActivity.class, next).setup().get();
	}

	private static String text(DetailActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Label and value of each decoded row. */
	private static String rows(DetailActivity d, int id) {
		StringBuilder out = new StringBuilder();
		ViewGroup layout = (ViewGroup) d.findViewById(id);
		for (int i = 0; i < layout.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) layout.getChildAt(i);
			// Each row is a ViewGroup whose first TextView is the label and whose second is the
			// value; any other layout breaks the cast.
			out.append(((TextView) row.getChildAt(0)).getText().toString().trim()).append(": ")
					.append(((TextView) row.getChildAt(1)).getText()).append('\n');
		}
		return out.toString();
	}

	@Test
	public void detailShowsTheStationItsReportsFlagsAndDialogs() throws Exception {
		importBundledStations();
		store().addActiveStation("EGLL");
		store().addActiveStation("KSFO");
		// day is today's DD in UTC and next is tomorrow's, since zulu(-1440) lies one day ahead;
		// the TAF is valid from 00Z today to 06Z tomorrow.
		String day = zulu(0).substring(0, 2), next = zulu(-1440).substring(0, 2);
		store().updateActive("KSFO", "KSFO " + zulu(20) + METAR_TAIL,
				"TAF KSFO " + zulu(60) + " " + day + "00/" + next + "06 29010KT P6SM FEW008");
		DetailActivity detail = openFromDashboard("KSFO");

		assertEquals("KSFO", text(detail, R.id.detail_icao));
		assertEquals("San Francisco Intl", text(detail, R.id.detail_name));
		assertEquals("United States - California", text(detail, R.id.detail_location));
		assertTrue(text(detail, R.id.detail_metar).startsWith("METAR ("));
		assertAge(20, text(detail, R.id.detail_metar));
		assertTrue(text(detail, R.id.detail_metar_updated).endsWith(" UTC"));
		// A3002 is 30.02 inHg; times 33.8639 that gives 1016.59 hPa, rounded to 1017. 10SM keeps
		// two decimal places but prints as 10.
		assertEquals("Wind: from W (280°) at 10 knots\nVisibility: 10 miles\nCloud: Few at 1500ft\n"
				+ "Temperature: 14°C, dew point 9°C, RH 72%\nPressure: 1017 hPa\n", rows(detail, R.id.detail_decoded_metar));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fri_vfr).getVisibility());
		// QQQQ decodes to nothing: error flag; RMK: remarks flag; the TAF has neither
		assertEquals(View.VISIBLE, detail.findViewById(R.id.merror).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mrmk).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.terror).getVisibility());
		assertTrue(rows(detail, R.id.detail_decoded_taf).startsWith(": Forecast from "));

		detail.findViewById(R.id.metar_raw_button).performClick();
		// The raw button shows the stored METAR unchanged.
		assertEquals("KSFO " + zulu(20) + METAR_TAIL, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		detail.findViewById(R.id.metarkeybuttons).performClick();
		AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.KEY), shadowOf(key).getTitle().toString());
		key.dismiss();
		detail.findViewById(R.id.tafkeybuttons).performClick(); // no TAF flag: nothing opens
		// The latest dialog is still the dismissed key dialog, which shows that no new one opened.
		assertEquals(key, ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(detail).clickMenuItem(2); // Key
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		shadowOf(detail).clickMenuItem(1); // Home
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aStationWithoutReportsSaysNoData() throws Exception {
		importBundledStations();
		store().addActiveStation("EGLL");
		DetailActivity detail = openFromDashboard("EGLL");
		assertEquals(detail.getString(R.string.NO_DATA), text(detail, R.id.detail_metar_updated));
		assertEquals(detail.getString(R.string.NO_DATA), text(detail, R.id.detail_taf_updated));
		// Without a TAF, the raw button is gone and no decoded rows are added.
		assertEquals(View.GONE, detail.findViewById(R.id.taf_raw_button).getVisibility());
		assertEquals(0, ((ViewGroup) detail.findViewById(R.id.detail_decoded_taf)).getChildCount());
		// no report binds the badges: only UNK shows
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fri_unk).getVisibility());
		for (int fri : new int[] {R.id.fri_lifr, R.id.fri_ifr, R.id.fri_mvfr, R.id.fri_vfr})
			assertEquals(View.GONE, detail.findViewById(fri).getVisibility());
		// Opening such a station starts no further activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
