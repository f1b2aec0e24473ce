package com.DalneVel.AirReport_Core.Widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.DalneVel.AirReport_Core.DashboardActivity;
import com.DalneVel.AirReport_Core.Services.UpdateReportsService;
import com.DalneVel.AirReport_Core.Settings;
import com.DalneVel.AirReport_Core.Station;
import com.DalneVel.AirReport_Core.StationAdapter;
import com.DalneVel.AirReport_Core.StationDatabase;

import java.util.Date;

/**
 * Airreport widget handler class. 
 * The widget updates run as follows:<br> 
 * - while the screen is on, an alarm generates an update broadcast every minute, which redraws all
 *   the widgets;<br>
 * - in onUpdate, the reports of the displayed stations are checked and the widget state is determined
 *   (in computeWidgetState), where a report update is requested from the update service if necessary;<br>
 * - when the screen goes off, setAlarm is called with 'enable' set to 'false' and the alarm is stopped;
 *   it is started again when the screen is back on or the user is present;<br>
 * - onUpdateResult redraws the widgets after a successful update, or sets a retry holdoff after a failure.
 */
public class AirReportWidget extends AppWidgetProvider {

	/**
	 * Tracks whether setAlarm has started the repeating alarm in this process, so repeated
	 * screen-on or user-present events don't restart it or reset the widget counters.
	 */
	private static boolean alarmSet = false;

	/** The screen receiver registered for the first widget; unregistered when the last one goes. */
	private static ScreenReceiver receiver = null;

	/**
	 * Computes what state the widget is in, and so how it must be drawn: <br>
	 * 1 - normal state. Also set if one or more reports are not valid and auto-update is disabled. <br>
	 * 2 - an update is running, or was just requested.<br>
	 * 3 - a previous update failed and the retry holdoff has not elapsed yet. <br> 
	 *     
	 * If an update is necessary and auto-update is enabled, it is requested here. This will not happen
	 * if auto-update is disabled.<br>
	 * 
	 * Verifies the following conditions:<br>
	 * - If the widget is currently updating, return 2 without other checks (not to trigger another request);<br>
	 * - If the retry holdoff has not finished, decrease it and exit with state 3, without requesting the update;<br>
	 * - If the counted number of overdue reports is larger than the stored one, it is stored and, with
	 *   auto-update enabled, a new update is requested; a smaller count is stored as well;<br>
	 * - In any other case, state 1 is returned.
	 * @param ctxt context
	 * @param store station database holding the widget counters
	 * @param overdue number of displayed stations without a valid report
	 * @return the widget state
	 */
	private static int computeWidgetState(Context ctxt, StationDatabase store, int overdue) {
		int state = 0;
		// An update is requested only when the overdue count rises above this stored value, so a
		// steady number of overdue stations doesn't trigger a request on every minute tick.
		int storedOverdue = store.getInt("NUM_OVERDUE", 0);
		// Counted in onUpdate calls, not in time; any redraw, not only an alarm tick, uses up one
		// step.
		int timer = store.getInt("WIDGET_RETRY_HOLDOFF", 0);
		// The service's wake lock stands for a running update; while it is held, no new request is
		// made.
		boolean updating =  UpdateReportsService.isWakeLockHeld(ctxt);

		boolean autoUpdate = Settings.getFlag(ctxt, "AUTO_UPDATE", true);
		Log.d("AIRREPORT", new StringBuilder(new Date(System.currentTimeMillis()).toGMTString()).
				append(" WIDGET UPDATE?: ").
				append(" L:").append(storedOverdue).
				append(" C: ").append(overdue).
				append(" R: ").append(updating).
				append(" A: ").append(autoUpdate).toString());

		if (updating)
			state = 2;
		else
		{
			// onUpdateResult sets 5 after a failure, so the next five onUpdate calls show state 3
			// and the sixth may retry.
			if (timer > 0)
			{
				// a previous update failed: count down the holdoff before retrying
				state = 3;
				timer--;
				store.setInt("WIDGET_RETRY_HOLDOFF", timer);
			}
			else
			{
				// Example: stored 1, counted 2, so 2 is stored and an update is requested; next
				// tick counted 2 again, so nothing is requested. A lower count is stored too, so
				// reports that expire again after an update request a new one; the value also
				// returns to 0 on a failed update, on alarm start and on widget deletion.
				if (overdue > storedOverdue)
				{
					// more reports are overdue than last counted
					store.setInt("NUM_OVERDUE", overdue);
					// The higher count is stored even with auto-update off, so turning it on later
					// requests nothing until the count rises again or is reset.
					if (autoUpdate)
					{
						// try to launch update
						UpdateReportsService.startUpdate(ctxt);
						state = 2;
					}
					else
						state = 1;
				}
				else
				{
					if (overdue < storedOverdue)
						store.setInt("NUM_OVERDUE", overdue);
					state = 1;
				}
			}
		}
		return state;
	}

	/**
	 * Must be called after the new widget id is stored: exactly one stored id means this is the
	 * first widget, and only then are the receivers and the alarm started.
	 */
	public static void onWidgetAdded(Context ctxt){
		StationDatabase store = StationDatabase.getInstance(ctxt);
		if (store.getWidgetIds().length == 1)
		{
			Log.d("AIRREPORT", "FIRST WIDGET ADDED");
			registerScreenReceivers(ctxt, true);
			setAlarm(ctxt, true);
		}
		else
			Log.d("AIRREPORT", "WIDGET ADDED");

	}

	/**
	 * Draws one widget; touching it opens the dashboard with this widget's id as an extra. The id is
	 * also the pending intent's request code, so each widget keeps its own.
	 */
	private void updateWidgetView(Context ctxt, AppWidgetManager mgr, int appWidgetId, Station s, boolean decoded, boolean nameFirst, int state)
	{
		RemoteViews updateViews = StationAdapter.buildWidget(ctxt, s, decoded, nameFirst, state);
		
        // Build the intent that opens the dashboard for this widget
		Intent intent = new Intent(ctxt, DashboardActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctxt, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
        // uses the pending intent if the user touches anywhere on the widget
        updateViews.setOnClickPendingIntent(StationAdapter.getWidgetContainerId(), pendingIntent);
        
        // push the views to the widget
        mgr.updateAppWidget(appWidgetId, updateViews);
	}

	/**
	 * A null error means success: the widgets are redrawn at once. Otherwise the redraw is left to
	 * the next alarm ticks.
	 */
	public static void onUpdateResult(Context ctxt, String err)
	{
		boolean result = err == null;
		if (result)
		{
			// update succeded
			// redraw the widgets
			sendUpdateBroadcast(ctxt);
		}
		else
		{
			// update failed, set a delay of few alarm ticks
			// to allow things to settle down
			StationDatabase store = StationDatabase.getInstance(ctxt);
			store.setInt("WIDGET_RETRY_HOLDOFF", 5);
			// Clearing the stored count makes any overdue station trigger a retry once the holdoff
			// has run out.
			store.setInt("NUM_OVERDUE", 0);
		}
	}

	/**
	 * Enabling registers a new receiver for both screen-on and screen-off events; disabling
	 * unregisters it.
	 */
	public static void registerScreenReceivers(Context ctxt, boolean enable)
	{
		if (enable)
		{
			receiver = new ScreenReceiver();
			Log.d("AIRREPORT", new StringBuilder(new Date(System.currentTimeMillis()).toGMTString()).append(" SET RECEIVERS").toString());
			ctxt.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			ctxt.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		}
		else
		{
			Log.d("AIRREPORT", new StringBuilder(new Date(System.currentTimeMillis()).toGMTString()).append(" STOPPED RECEIVERS").toString());
			// None is registered when the first widget was added in an earlier process.
			if (receiver != null)
				ctxt.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public static void onUserPresent(Context ctxt)
	{
		Log.d("AIRREPORT", new StringBuilder(new Date(System.currentTimeMillis()).toGMTString()).append(" USER PRESENT").toString());
		setAlarm(ctxt, true);
	}

	/**
	 * Enabling does nothing while the alarm is already set; disabling always cancels. Enabling
	 * also clears the retry holdoff and the stored overdue count, so the first tick after
	 * screen-on can request an update at once.
	 */
	private static void setAlarm(Context ctxt, boolean enable)
	{
		if (!enable || !alarmSet)
		{
			// Same action as sendUpdateBroadcast, so alarm ticks and manual requests both reach
			// the WidgetUpdate branch of onReceive.
			PendingIntent pending = PendingIntent.getBroadcast(ctxt, 0, new Intent("AirReport_Core.WidgetUpdate"), 0);
			AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
			mgr.cancel(pending);
			if (enable)
			{
				StationDatabase store = StationDatabase.getInstance(ctxt);
				store.setInt("WIDGET_RETRY_HOLDOFF", 0);
				store.setInt("NUM_OVERDUE", 0);
				Log.d("AIRREPORT", new StringBuilder(new Date(System.currentTimeMillis()).toGMTString()).append(" ALARM STARTED").toString());
				// ELAPSED_REALTIME doesn't wake the device; the first tick fires at once, then
				// every 60000 ms (one minute).
				mgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 60000, pending);
				alarmSet = true;
			}
			else
			{
				alarmSet = false;
				Log.d("AIRREPORT", new StringBuilder(new Date(System.currentTimeMillis()).toGMTString()).append(" ALARM STOPPED").toString());
			}
		}
	}

	public static void onScreenOn(Context ctxt)
	{
		Log.d("AIRREPORT", new StringBuilder(new Date(System.currentTimeMillis()).toGMTString()).append(" SCREEN ON").toString());
		setAlarm(ctxt, true);
	}

	public static void onScreenOff(Context ctxt)
	{
		Log.d("AIRREPORT", new StringBuilder(new Date(System.currentTimeMillis()).toGMTString()).append(" SCREEN OFF").toString());
		setAlarm(ctxt, false);
	}

	public static void sendUpdateBroadcast(Context ctxt)
	{
		ctxt.sendBroadcast(new Intent("AirReport_Core.WidgetUpdate"));
	}

	public static void requestUpdate(Context ctxt)
	{
		sendUpdateBroadcast(ctxt);
	}

	/**
	 * Redraws all the widgets of this provider.
	 * @param ctxt
	 */
	private void refreshAllWidgets(Context ctxt)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(ctxt);
		// Redraws every instance of this provider, even when the broadcast that triggered it
		// carried no widget ids.
		ComponentName componentName = new ComponentName(ctxt.getPackageName(), AirReportWidget.class.getName());
		int[] appWidgetIds = manager.getAppWidgetIds(componentName);
		onUpdate(ctxt, manager, appWidgetIds);
	}

	/**
	 * Removes the deleted widgets; the alarm is stopped when the last one is gone.
	 */
	@Override
	public void onDeleted(Context ctxt, int[] appWidgetIds)
	{
		StationDatabase store = StationDatabase.getInstance(ctxt);
		for(int id : appWidgetIds)
		{
			store.removeWidget(id);
		}
		// Checked after the removals, so this is true only when the last widget is gone.
		if (store.getWidgetIds().length == 0)
		{
			Log.d("AIRREPORT", "LAST WIDGET DELETED");
			// cancel alarm
			setAlarm(ctxt, false);
			registerScreenReceivers(ctxt, false);
		}
		else
			Log.d("AIRREPORT", "WIDGET DELETED");
		// The remaining widgets count their overdue stations again from zero on the next update.
		store.setInt("NUM_OVERDUE", 0);

	}

	@Override
	public void onEnabled(Context ctxt)
	{
	}

	/**
	 * Handles the update broadcasts and the widget messages while widgets are present. 
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();
		
		// Custom and system actions are handled only while the database lists at least one widget;
		// otherwise everything goes to the base class.
		final boolean hasWidgets = StationDatabase.getInstance(context).getWidgetIds().length > 0;
		if (hasWidgets)
		{
			if(action.equals("AirReport_Core.WidgetUpdate"))
			{
				refreshAllWidgets(context);
				// Returning skips super.onReceive, which would not recognise this custom action.
				return;
			}
	
			if(action.equals(Intent.ACTION_USER_PRESENT))
			{
				onUserPresent(context);
				return;
			}
	
			// Handled here for a single id; returning keeps super.onReceive from calling onDeleted
			// a second time.
			if(action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED))
			{
				int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
				if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
				{
					onDeleted(context, new int[] {appWidgetId});
				}
				return;
			}
			
			// No return: the broadcast still goes on to super.onReceive.
			if (action.equals(Intent.ACTION_BOOT_COMPLETED))
			{
				onEnabled(context);
			}
			
		}
		super.onReceive(context, intent);
	}

	/**
	 * Draws every given widget that has a station attached.
	 */
	@Override
	public void onUpdate(Context ctxt, AppWidgetManager mgr, int[] appWidgetIds)
	{		
		// Widget ids with no station in the database get a null entry; they are neither counted
		// nor drawn.
		StationDatabase store = StationDatabase.getInstance(ctxt);
		int len = appWidgetIds.length;
		Station[] stations = new Station[len];

		int overdue = 0;
		if (len > 0)
		{
			// count the stations that have no valid report
			for (int i = 0; i < len; i++)
			{
				Station s = store.getStationForWidget(appWidgetIds[i]);
				if (s != null)
				{
					if (s.hasPrimaryReport())
					{
						if (!s.getPrimaryReport().isValid())
							overdue++;
					}
					else  // no report
						overdue++;
				}
				stations[i] = s;
			}
		}

		int state = computeWidgetState(ctxt, store, overdue);
		boolean nameFirst = Settings.getFlag(ctxt, "NAME_FIRST", true);
		boolean decoded = Settings.getFlag(ctxt, "DECODED", true);
		
		// For each widget that needs an update, get the text views and update them
		for (int i = 0; i < len; i++) {

			if (stations[i] != null)
			{
				int newState; // state computed for this station only
				// Only stations without a valid report show the computed state. Example: state 2
				// with three widgets, one overdue: that one is drawn in state 2, the other two in
				// state 1.
				if (state != 1)
				{
					// stations with a valid report are drawn in the normal state,
					// the others show the computed state
					newState = 1;

					if (stations[i].hasPrimaryReport())
					{
						if (!stations[i].getPrimaryReport().isValid()) 
							newState = state;
					}
					else
						newState = state;
				}
				else
					newState = 1;
				
				updateWidgetView(ctxt, mgr, appWidgetIds[i], stations[i], decoded, nameFirst, newState);
			}
			
			
		}
	}

}
