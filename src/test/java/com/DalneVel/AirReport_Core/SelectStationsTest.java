/*
 * Covers picking stations in SelectActivity, both when adding through a search and when removing
 * from the dashboard. search builds the activity from the intent Android's search would deliver,
 * tap clicks a row by its ICAO code, and button reads the action label that carries the selection
 * count. The add test toggles one row on, off and on again, then confirms the dashboard picks up
 * the new station on resume. Other tests cover the empty result with its instructions dialog, the
 * upgrade dialog shown when a seventh station is tapped, and removal with stations shared between
 * two dashboards.
 */
package com.DalneVel.AirReport_Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.DalneVel.AirReport.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5 and 6: adding stations through the search, removing them from the dashboard. */
public class SelectStationsTest extends AppTestBase {

	/** What Android's search starts once the user has typed the query. */
	private SelectActivity search(String query) {
		// The query rides under SearchManager.QUERY, and the intent is then pointed at
		// SelectActivity explicitly so Robolectric builds that activity from it.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(SelectActivity.class, intent.setClass(context(), SelectActivity.class)).setup().get();
	}

	private static void tap(SelectActivity select, String icao) {
		ListView list = (ListView) select.findViewById(R.id.stationlistview);
		// Clicks through the ListView with the row view the adapter draws, so the activity's
		// item-click listener runs as it would for a real tap; a code that isn't listed fails the
		// test.
		for (int i = 0; i < select.stationAdapter.getCount(); i++) {
			if (select.stationAdapter.getItem(i).icao.equals(icao)) {
				list.performItemClick(select.stationAdapter.getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(icao);
	}

	/**
	 * The action button's label carries the current selection count, for example "Add (1)" after
	 * one tap.
	 */
	private static String button(SelectActivity select) {
		return ((Button) select.findViewById(R.id.ddetailaction)).getText().toString();
	}

	@Test
	public void searchListsUnmappedMatchesAndAddPutsTheSelectedOnTheDashboard() throws Exception {
		importBundledStations();
		store().addActiveStation("EGLL");
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		shadowOf(dash).clickMenuItem(4); // Add stations: asks for the search

		SelectActivity select = search("London");
		assertEquals(1, select.stationAdapter.getCount()); // Heathrow is on the dashboard already
		assertEquals("EGKK", select.stationAdapter.getItem(0).icao);
		Dialog instructions = ShadowDialog.getLatestDialog();
		assertTrue(instructions.isShowing());
		// Dialog id 2 is the search instructions; clicking instructions_again removes it while
		// keeping the flag that shows it next time.
		assertEquals(instructions, shadowOf(select).getDialogById(2));
		instructions.findViewById(R.id.instructions_again).performClick();
		// removed (the host's removeDialog only forgets it; Android's also dismisses it)
		assertEquals(null, shadowOf(select).getDialogById(2));
		assertTrue(Settings.searchInstructions);

		// Taps toggle the selection: the first gives a count of 1, the second 0 with the button
		// disabled, and the third selects again so the click adds exactly one station.
		tap(select, "EGKK");
		assertEquals("Add (1)", button(select));
		tap(select, "EGKK");
		assertEquals("Add (0)", button(select));
		assertFalse(select.findViewById(R.id.ddetailaction).isEnabled());
		tap(select, "EGKK");
		select.findViewById(R.id.ddetailaction).performClick();
		assertTrue(select.isFinishing());

		// onResume is called by hand so the dashboard rereads the store: EGLL plus the added EGKK
		// gives 2 rows.
		dash.onResume();
		assertEquals(2, dash.adapter.getCount());
	}

	@Test
	public void instructionsCanBeStoppedAndNothingFoundShowsTheEmptyText() throws Exception {
		importBundledStations();
		SelectActivity select = search("ZZZZ");
		assertEquals(0, select.stationAdapter.getCount());
		TextView empty = (TextView) select.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(select.getString(R.string.NONE_FOUND), empty.getText().toString());

		// Stop is persisted under SEARCH_INSTRUCTIONS as well as clearing the static flag, so a
		// later load keeps the instructions off.
		ShadowDialog.getLatestDialog().findViewById(R.id.instructions_stop).performClick();
		assertFalse(Settings.searchInstructions);
		assertFalse(store().getBoolean("SEARCH_INSTRUCTIONS", true));
	}

	@Test
	public void aSeventhStationShowsTheUpgradeDialogWhoseBuyOpensTheStorePage() throws Exception {
		importBundledStations();
		// With six stations already active, tapping a seventh is refused, so the count stays at 0
		// and the upgrade dialog appears instead.
		for (String icao : new String[] {"KSFO", "KLAX", "KSAN", "KJFK", "KLGA", "KORD"}) store().addActiveStation(icao);
		SelectActivity select = search("Chicago Midway");
		tap(select, "KMDW");
		assertEquals("Add (0)", button(select));
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(select.getString(R.string.UPGRADE_TITLE), shadowOf(upgrade).getTitle().toString());

		// The positive button starts an ACTION_VIEW intent for the app's store page; the activity
		// is not finished by it.
		click(upgrade, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=com.DalneVel.AirReport", store.getDataString());

		// A second refused tap shows the dialog again, and its negative button only dismisses it.
		tap(select, "KMDW");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void removeMarksTheTappedStationsAndTakesThemOffTheDashboard() throws Exception {
		importBundledStations();
		// KSFO is mapped on both the WORK and MAIN dashboards, EGLL only on MAIN, and MAIN is left
		// active when the dashboard opens.
		store().addDashboard("WORK");
		store().setActiveDashboard("WORK");
		store().addActiveStation("KSFO");
		store().setActiveDashboard("MAIN");
		store().addActiveStation("KSFO");
		store().addActiveStation("EGLL");
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		shadowOf(dash).clickMenuItem(5); // Remove stations
		Intent remove = shadowOf(dash).getNextStartedActivity();
		// Building SelectActivity from the very intent the Remove menu started gives it remove
		// mode, so it lists MAIN's two stations and labels the button "Remove (0)".
		SelectActivity select = Robolectric.buildActivity(SelectActivity.class, remove).setup().get();
		assertEquals(2, select.stationAdapter.getCount());
		assertEquals("Remove (0)", button(select));

		tap(select, "KSFO");
		tap(select, "EGLL");
		assertEquals("Remove (2)", button(select));
		// Row 0 redrawn after the taps carries the btn_delete_on marker, showing the mark is kept
		// per station and not only on the clicked view.
		View mark = select.stationAdapter.getView(0, null, null).findViewById(R.id.sli_icon);
		assertEquals(R.drawable.btn_delete_on, shadowOf(mark.getBackground()).getCreatedFromResId());
		select.findViewById(R.id.ddetailaction).performClick();

		// getActiveStations lists only the current dashboard's stations, now none, while
		// getActiveCount still counts KSFO through its WORK mapping.
		assertEquals(0, store().getActiveStations().size());
		// KSFO stays active for the WORK dashboard; EGLL is pruned
		assertEquals(1, store().getActiveCount());
		assertTrue(store().getActiveIcaos().contains("KSFO"));
	}
}
