/*
 * Pro only: the history button of the detail activity asks for a period. HistoryActivityDialog
 * then fetches that period's METARs for the station from the server that serve started, and shows
 * them.
 */
package com.DalneVel.AirReport_Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.DalneVel.AirReport.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


/** Job 8 (pro): detail > history > a period shows the station's past METARs from the weather server. */
public class HistoryTest extends AppTestBase {

	@Test
	public void historyShowsThePastMetarsOfThePeriod() throws Exception {
		Settings.proVersion = true;
		String recent = "KSFO " + zulu(30) + " 28010KT 10SM FEW015 14/09 A3002";
		String earlier = "KSFO " + zulu(300) + " 27008KT 10SM CLR 13/09 A3001";
		// Serves KSFO reports 30, 300 and 480 minutes old plus one for KLAX, and no TAFs.
		serve(recent + "\n" + earlier + "\n"
				+ "KSFO " + zulu(480) + " 26006KT 10SM CLR 12/09 A3000\n"
				+ "KLAX " + zulu(30) + " 25005KT 10SM CLR 18/10 A2999\n", "");
		importBundledStations();
		store().addActiveStation("KSFO");
		store().updateActive("KSFO", recent, null);
		// The detail activity is built without an intent, so it shows the station given here.
		Settings.setStation((Station) store().getActiveStations().get(0));

		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
		detail.findViewById(R.id.metar_history_button).performClick();
		AlertDialog periods = ShadowAlertDialog.getLatestAlertDialog();
		// Six hours keeps the 30 and 300 minute reports and drops the 480 minute one and KLAX.
		shadowOf(periods).clickOnItem(1); // past 6 hours
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertNotNull(next);

		HistoryActivityDialog history = Robolectric.buildActivity(HistoryActivityDialog.class, next).setup().get();
		assertEquals("METAR history KSFO", history.getTitle().toString());
		ViewSwitcher switcher = (ViewSwitcher) history.findViewById(R.id.historyswitcher);
		// The switcher moves to its text child when the fetch is done, and is polled until then.
		waitFor(() -> switcher.getDisplayedChild() == 1);
		assertEquals(recent + "\n\n" + earlier + "\n\n", ((TextView) history.findViewById(R.id.historytext)).getText().toString());
	}
}
