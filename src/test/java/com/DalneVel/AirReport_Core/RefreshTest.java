/*
 * Drives the dashboard's Refresh menu item against report text given to serve, then checks what
 * the store and the dashboard rows hold afterwards. refreshDashboard is the shared path. It
 * activates three stations, opens the dashboard, creates the update service, clicks Refresh, runs
 * the started service and idles the main looper. The tests then read stations back through the
 * adapter's list with station(), which fails on an unknown code. A second test reuses one service
 * across two refreshes, and a third runs with nothing served so the fetch fails.
 */
package com.DalneVel.AirReport_Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.Services.UpdateReportsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


/** Job 4: menu Refresh fetches the reports of every active station from the weather server. */
public class RefreshTest extends AppTestBase {

	/**
	 * Scans the dashboard adapter's own list, so the Station returned is the object the rows are
	 * drawn from; an unknown code fails the test with that code as the message instead of
	 * returning null.
	 */
	private Station station(DashboardActivity dash, String icao) {
		for (Object s : dash.adapter.getStations()) {
			if (((Station) s).icao.equals(icao)) return (Station) s;
		}
		throw new AssertionError(icao);
	}

	/**
	 * The service is created after the dashboard is set up and before the menu click, and
	 * runStartedService runs after the click. Idling the main looper for five seconds lets work
	 * the refresh posted, including delayed messages, run before the caller asserts.
	 */
	private DashboardActivity refreshDashboard() throws Exception {
		importBundledStations();
		for (String icao : new String[] {"KSFO", "EGLL", "KLAX"}) store().addActiveStation(icao);
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		UpdateReportsService service = createService();
		shadowOf(dash).clickMenuItem(1); // Refresh
		runStartedService(service);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return dash;
	}

	@Test
	public void refreshStoresEachStationsReportsAndTheDashboardShowsThem() throws Exception {
		// The newer of KSFO's two served reports: the primary-report assertion expects this one,
		// not the zulu(80) one, and its remarks are the only place KLAX appears.
		String sfo = "KSFO " + zulu(20) + " 28010KT 10SM FEW015 14/09 A3002 RMK AO2 LTG DSNT KLAX";
		// serve takes the report text first and the forecast text second; only KSFO gets a
		// forecast line, which is why KSFO alone ends up with a secondary report.
		serve("KSFO " + zulu(80) + " 27008KT 10SM CLR 13/09 A3001\n" + sfo + "\n"
						+ "EGLL " + zulu(10) + " 24012KT 9999 BKN012 09/07 Q1012 NOSIG\n",
				"TAF KSFO " + zulu(100) + " " + zulu(100).substring(0, 2) + "06/" + zulu(-1440).substring(0, 2) + "12 29010KT P6SM FEW008\n");
		DashboardActivity dash = refreshDashboard();

		assertEquals(sfo, station(dash, "KSFO").getPrimaryReport().toString());
		assertTrue(station(dash, "KSFO").hasSecondaryReport());
		assertTrue(station(dash, "EGLL").hasPrimaryReport());
		assertFalse(station(dash, "EGLL").hasSecondaryReport());
		// KLAX named in KSFO's remarks only: nothing for it
		assertFalse(station(dash, "KLAX").hasPrimaryReport());

		// The row index comes from the same list the adapter draws, so getView renders KSFO's row;
		// its 28010KT group reads back as "280° 10kt".
		int row = dash.adapter.getStations().indexOf(station(dash, "KSFO"));
		View view = dash.adapter.getView(row, null, null);
		assertAge(20, ((TextView) view.findViewById(R.id.age)).getText().toString());
		assertEquals("280° 10kt", ((TextView) view.findViewById(R.id.decoded_wind)).getText().toString());
		String status = ((TextView) ((ViewGroup) dash.findViewById(R.id.updateBar)).getChildAt(0)).getText().toString();
		assertTrue(status, status.startsWith("Last updated ") && status.endsWith(" UTC"));
	}

	@Test
	public void oneServiceMadeBeforeItsApplicationHandlesEveryRefresh() throws Exception {
		serve("EGLL " + zulu(10) + " 24012KT 9999 BKN012 09/07 Q1012 NOSIG\n", "");
		importBundledStations();
		store().addActiveStation("EGLL");
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Android makes the service before attaching it, with no database open in a new process
		StationDatabase open = store();
		setStatic(StationDatabase.class, "instance", null);
		UpdateReportsService service = createService();
		setStatic(StationDatabase.class, "instance", open);
		for (int refresh = 0; refresh < 2; refresh++) {
			// Clearing EGLL's reports before each pass means the startsWith check can only pass if
			// that pass's refresh stored a report again through the same service object.
			store().updateActive("EGLL", "", "");
			shadowOf(dash).clickMenuItem(1); // Refresh
			runStartedService(service);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertTrue(String.valueOf(((Station) store().getActiveStations().get(0)).getPrimaryReport()).startsWith("EGLL "));
		}
	}

	@Test
	public void aServerFailureShowsTheErrorAndHoldsOffTheWidget() throws Exception {
		// Nothing is served here, so the fetch fails; the holdoff of 5 stored under
		// WIDGET_RETRY_HOLDOFF is the same five ticks WidgetTest waits through before asking
		// again.
		DashboardActivity dash = refreshDashboard();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
		assertEquals(5, store().getInt("WIDGET_RETRY_HOLDOFF", 0));
		assertNull(station(dash, "KSFO").getPrimaryReport());
	}
}
