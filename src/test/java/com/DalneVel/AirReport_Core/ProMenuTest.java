/*
 * Exercises the pro dashboard menu and settings: adding, choosing and deleting dashboards, the
 * name filter, sort mode with a dragged row, and the flight category threshold pickers with their
 * linked limits. Dialogs are driven through the shadows' latest dialog and button clicks. The main
 * looper is idled so the listeners run.
 */
package com.DalneVel.AirReport_Core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.Utilities.DragAndDropListView;
import com.DalneVel.AirReport_Core.Utilities.NumberPicker;
import com.DalneVel.AirReport_Core.metar.ReportDecoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9, 10 and 12, offered in the pro version only; each test sets it itself. */
public class ProMenuTest extends AppTestBase {

	private DashboardActivity dashboard(String... icaos) throws Exception {
		// Pro is switched on before anything is built.
		Settings.proVersion = true;
		importBundledStations();
		for (String icao : icaos) store().addActiveStation(icao);
		return Robolectric.buildActivity(DashboardActivity.class).setup().get();
	}

	private static String names(DashboardActivity dash) {
		StringBuilder out = new StringBuilder();
		// Space-separated codes in adapter order; trimming drops the final space.
		for (Object s : dash.adapter.getStations()) out.append(((Station) s).icao).append(' ');
		return out.toString().trim();
	}

	@Test
	public void dashboardsAreAddedChosenAndDeleted() throws Exception {
		DashboardActivity dash = dashboard("KSFO");
		shadowOf(dash).clickMenuItem(6); // Dashboards
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, choose.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility()); // one dashboard: no Delete
		click(choose, DialogInterface.BUTTON_POSITIVE); // Add
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Work");
		// The new dashboard becomes active at once and starts empty.
		click(name, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Dashboard Work", ((TextView) dash.findViewById(R.id.dashName)).getText().toString());
		assertEquals(0, dash.adapter.getCount());

		shadowOf(dash).clickMenuItem(6);
		choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0); // MAIN
		assertEquals("Dashboard MAIN", ((TextView) dash.findViewById(R.id.dashName)).getText().toString());
		assertEquals("KSFO", names(dash));

		shadowOf(dash).clickMenuItem(6);
		// Deleting MAIN switches to the other of the first two choices, Work, before MAIN is
		// removed.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE); // Delete current
		assertEquals("Dashboard Work", ((TextView) dash.findViewById(R.id.dashName)).getText().toString());
		assertEquals(1, store().getDashboards().size());
		assertEquals(0, store().getActiveCount()); // KSFO was on MAIN only
	}

	@Test
	public void dashboardNamesTakeNoLineBreaksAndTwentyCharactersAtMost() {
		NoNewlineFilter filter = new NoNewlineFilter(null);
		// Under InputFilter rules, an empty result rejects the input and null keeps it unchanged.
		assertEquals("", filter.filter("a\nb", 0, 3, new SpannableStringBuilder(""), 0, 0));
		assertNull(filter.filter("Work", 0, 4, new SpannableStringBuilder(""), 0, 0));
		SpannableStringBuilder full = new SpannableStringBuilder("12345678901234567890");
		// With 20 characters already present, an insertion at the end is refused.
		assertEquals("", filter.filter("x", 0, 1, full, 20, 20));
		assertNull(filter.filter("", 0, 0, full, 19, 20)); // deleting still works
	}

	private static void touch(View list, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both event times are now and the meta state is 0; the event goes straight to the list's
		// onTouchEvent, bypassing dispatch.
		list.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void sortModeDragsARowAndStoresTheOrder() throws Exception {
		DashboardActivity dash = dashboard("KSFO", "EGLL", "KJFK");
		store().updateMappingOrder(dash.adapter.getStations());
		String before = names(dash);
		shadowOf(dash).clickMenuItem(3); // Sort
		// Advances the main looper three seconds so that work posted with a delay runs.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		TextView status = (TextView) ((ViewGroup) dash.findViewById(R.id.updateBar)).getChildAt(0);
		assertEquals("Sort", status.getText().toString());
		Dialog instructions = ShadowDialog.getLatestDialog();
		instructions.findViewById(R.id.instructions_stop).performClick();
		// The stop button's choice lands in the station database as SORT_INSTRUCTIONS.
		assertFalse(store().getBoolean("SORT_INSTRUCTIONS", true));

		DragAndDropListView list = (DragAndDropListView) dash.findViewById(R.id.stationlistview);
		// Measuring and laying out the list at 480 by 800 gives its rows positions to touch.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View first = list.getChildAt(0), last = list.getChildAt(2);
		// A touch 5 pixels inside the first row picks it up; moving into the third row and
		// releasing drops it there.
		touch(list, MotionEvent.ACTION_DOWN, 10, first.getTop() + 5);
		assertNull(first.getBackground()); // the row keeps its own background (none)
		touch(list, MotionEvent.ACTION_MOVE, 10, last.getTop() + 5);
		touch(list, MotionEvent.ACTION_UP, 10, last.getTop() + 5);

		String[] was = before.split(" ");
		// The first row ends up last, so A B C becomes B C A.
		String moved = was[1] + " " + was[2] + " " + was[0];
		assertEquals(moved, names(dash));
		// Reloading from the database shows that the new order was stored, not just shown.
		dash.onResume(); // reloads from the database
		assertEquals(moved, names(dash));

		shadowOf(dash).clickMenuItem(3); // Sort again leaves
		assertFalse(list.isDragEnabled());
	}

	private static View button(NumberPicker picker, String label) {
		for (int i = 0; i < picker.getChildCount(); i++) {
			View v = picker.getChildAt(i);
			if (v instanceof android.widget.Button && ((TextView) v).getText().toString().trim().equals(label)) return v;
		}
		throw new AssertionError(label);
	}

	private static void press(NumberPicker picker, String label, int times) {
		for (int n = 0; n < times; n++) button(picker, label).performClick();
	}

	@Test
	public void thresholdPickersStayConsistentAndStandardRestoresTheDefaults() throws Exception {
		Settings.proVersion = true;
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertTrue(settings.get().findViewById(R.id.friedit).isEnabled());
		settings.get().findViewById(R.id.friedit).performClick();
		SetFRIActivityDialog fri = Robolectric.buildActivity(SetFRIActivityDialog.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();

		// Each minus press lowers the ceiling by 100 feet: 1000 - 6 × 100 = 400. IFR's 500 is
		// pulled down to 400 so it stays at or below MVFR.
		press((NumberPicker) fri.findViewById(R.id.mvfrft), "-", 6); // MVFR ceiling 1000 -> 400: IFR follows down
		// The order is IFR feet, IFR miles, MVFR feet, MVFR miles, VFR feet, VFR miles.
		assertArrayEquals(new int[] {400, 1, 400, 3, 3000, 5}, ReportDecoder.getThresholds());
		// Four plus presses of one mile take IFR visibility from 1 to 5, lifting MVFR from 3 to 5;
		// VFR is already 5.
		press((NumberPicker) fri.findViewById(R.id.ifrmi), "+", 4); // IFR visibility 1 -> 5: MVFR and VFR follow up
		assertArrayEquals(new int[] {400, 5, 400, 5, 3000, 5}, ReportDecoder.getThresholds());
		assertEquals(5, ((NumberPicker) fri.findViewById(R.id.mvfrmi)).getValue());

		// a long press repeats until the gesture ends, also when it is cancelled
		NumberPicker vfrmi = (NumberPicker) fri.findViewById(R.id.vfrmi);
		button(vfrmi, "+").performLongClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// A cancelled touch must stop the repeat just as a release would.
		button(vfrmi, "+").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		int stopped = vfrmi.getValue();
		assertTrue(stopped > 5);
		// Two more seconds with no change show that no repeat is left running.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(stopped, vfrmi.getValue());
		fri.closeClicked(null);

		// Pausing and resuming the settings screen reloads the shown thresholds.
		settings.pause().resume();
		assertEquals("400", ((TextView) settings.get().findViewById(R.id.ifrft)).getText().toString());
		settings.get().findViewById(R.id.frichange).performClick(); // Standard
		assertArrayEquals(new int[] {500, 1, 1000, 3, 3000, 5}, ReportDecoder.getThresholds());
		// Also checks that the edits never changed the default array itself.
		assertArrayEquals(new int[] {500, 1, 1000, 3, 3000, 5}, ReportDecoder.defaultThresholds);
		assertEquals("500", ((TextView) settings.get().findViewById(R.id.ifrft)).getText().toString());
	}
}
