/*
 * Starts the app under Robolectric with an empty store. It checks what the first dashboard shows
 * and which activity it launches next, both with and without imported stations.
 */
package com.DalneVel.AirReport_Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.DalneVel.AirReport.AirReportApplication;
import com.DalneVel.AirReport.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the Application loads the settings, then the launcher dashboard opens. */
public class AppStartTest extends AppTestBase {

	@Test
	public void firstStartLoadsSettingsOpensDashboardAndAsksForSetup() {
		assertTrue(context() instanceof AirReportApplication);
		// loadSettings read CREATION_VERSION (the manifest's 7) from the database: the lite limit holds
		assertTrue(Settings.hasLegacyData);
		assertFalse(Settings.proVersion);

		// setup runs create, start and resume, so the dashboard has loaded the active MAIN
		// dashboard and started its next activity before the checks.
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertEquals("Dashboard MAIN", ((TextView) dash.findViewById(R.id.dashName)).getText().toString());
		TextView empty = (TextView) dash.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(dash.getString(R.string.EMPTY), empty.getText().toString());

		// With no stations, the dashboard sends the user to UpdateActivityDialog to fetch the
		// station list.
		Intent next = shadowOf(dash).getNextStartedActivity();
		assertEquals(UpdateActivityDialog.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void startWithStationsShowsTheAboutPopupInLite() throws Exception {
		importBundledStations();
		DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// Once stations exist, the lite build opens PopupActivityDialog instead.
		Intent next = shadowOf(dash).getNextStartedActivity();
		assertEquals(PopupActivityDialog.class.getName(), next.getComponent().getClassName());
	}
}
