/*
 * Covers the settings screen and how the settings persist. The first test changes spinners, pauses
 * the activity to save, then simulates a new process by setting the static fields to other values
 * and rerunning the Application's onCreate, which reloads them. A decoded report then shows the
 * chosen units. The other tests cover the one-time move of the older AirReportSettings preferences
 * into the database and a direct saveSettings/loadSettings round trip.
 */
package com.DalneVel.AirReport_Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.DalneVel.AirReport.AirReportApplication;
import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.metar.ReportDecoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 11: the settings screen. */
public class SettingsTest extends AppTestBase {

	@Test
	public void spinnersChangeSettingsThatAreSavedOnLeavingAndLoadedByTheNextProcess() throws Exception {
		// Keeping the controller lets the test pause the activity later, which is the point where
		// the settings are saved.
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = c.get();
		// lite: auto update and the thresholds are the pro version's
		assertFalse(settings.findViewById(R.id.autodelay).isEnabled());
		assertEquals(settings.getString(R.string.AUTO_PRO), ((TextView) settings.findViewById(R.id.autotitle)).getText().toString());
		assertFalse(settings.findViewById(R.id.friedit).isEnabled());
		assertFalse(settings.findViewById(R.id.frichange).isEnabled());

		((Spinner) settings.findViewById(R.id.decodeonoff)).setSelection(1);
		((Spinner) settings.findViewById(R.id.preceedonoff)).setSelection(1);
		((Spinner) settings.findViewById(R.id.timingoptions)).setSelection(1);
		// The unit spinners are reached by child position in the units group, so indexes 7 and 11
		// break if that layout's children are reordered.
		ViewGroup units = (ViewGroup) settings.findViewById(R.id.units);
		((Spinner) units.getChildAt(7)).setSelection(0); // temperature: FAHRENHEIT
		((Spinner) units.getChildAt(11)).setSelection(2); // wind: MPS
		// Pausing both saves and sends the AirReport_Core.WidgetUpdate broadcast, so placed
		// widgets redraw with the new settings.
		c.pause();
		assertEquals("AirReport_Core.WidgetUpdate", shadowOf((android.app.Application) context()).getBroadcastIntents().get(0).getAction());

		// a new process: the statics as they start, then the Application loads the settings
		Settings.decoded = Settings.nameFirst = Settings.useUtc = true;
		ReportDecoder.setElementUnit(3, 8);
		ReportDecoder.setElementUnit(6, 1);
		((AirReportApplication) context()).onCreate();
		assertFalse(Settings.decoded);
		assertFalse(Settings.nameFirst);
		assertFalse(Settings.useUtc);
		// The temperature spinner's position 0 was stored as unit 9 and the wind spinner's
		// position 2 as unit 0; loadSettings puts these back into the ReportDecoder elements.
		assertEquals(9, ReportDecoder.elements[3].getUnit());
		assertEquals(0, ReportDecoder.elements[6].getUnit());

		// the reports read in the chosen units
		Station station = new Station(context());
		// Worked example: 14/09 gives 14×9/5+32 = 57.2, shown as 57°F, and 9×9/5+32 = 48.2, shown
		// as 48°F; 10 kt × 0.514 = 5.1, shown as 5 m/s.
		station.setPrimaryReport("KSFO " + zulu(5) + " 28010KT 10SM FEW015 14/09 A3002");
		assertEquals("280° 5m/s", station.getPrimaryReport().decodedTexts[6]);
		assertEquals("57°F / 48°F", station.getPrimaryReport().decodedTexts[3]);
	}

	@Test
	public void legacySettingsAreMovedIntoTheDatabaseOnce() {
		// a fresh database, with an older version's settings file beside it
		store().setBoolean("DONE_DB_MOVEOVER", false);
		context().getSharedPreferences("AirReportSettings", 0).edit().putBoolean("DECODED", false).putBoolean("USE_UTC", false).commit();
		Settings.loadSettings(context(), false);
		assertFalse(Settings.decoded);
		assertFalse(Settings.useUtc);
		assertFalse(store().getBoolean("DECODED", true));
		assertTrue(store().getBoolean("DONE_DB_MOVEOVER", false));

		// moved: the database now rules
		store().setBoolean("DECODED", true);
		// This load reads DECODED from the database; the false still in the preferences is ignored
		// because the flag is now set.
		Settings.loadSettings(context(), false);
		assertTrue(Settings.decoded);
	}

	@Test
	public void savedSettingsLoadBackUnchanged() {
		// Each value is saved and then overwritten, so the load below must restore it from storage
		// and not keep the overwritten value.
		Settings.sortInstructions = false;
		Settings.autoUpdate = true;
		ReportDecoder.setElementUnit(4, 4);
		// Thresholds are six ints; indexes 2 and 5 differ between the saved and the overwriting
		// arrays, so the assertions show which array the load restored.
		ReportDecoder.setThresholds(new int[] {400, 2, 900, 3, 2500, 6}, true);
		Settings.saveSettings(context());
		Settings.sortInstructions = true;
		ReportDecoder.setElementUnit(4, 7);
		ReportDecoder.setThresholds(new int[] {500, 1, 1000, 3, 3000, 5}, true);

		Settings.loadSettings(context(), false);
		assertFalse(Settings.sortInstructions);
		assertTrue(Settings.autoUpdate);
		assertEquals(4, ReportDecoder.elements[4].getUnit());
		assertEquals(900, ReportDecoder.getThresholds()[2]);
		assertEquals(6, ReportDecoder.getThresholds()[5]);
	}
}
