/*
 * Shows the active dashboard's stations in a drag-sortable list, under a header with the dashboard
 * name and a status bar showing the last refresh time or an updating message. On each resume it
 * registers itself as the static instance, so onReportUpdateComplete can hand update results to
 * postReportUpdate on the UI thread. It then reloads the stations from StationDatabase, shows the
 * setup or info popup at most once, and schedules refreshTask 100 ms later; onPause clears the
 * instance and cancels that task. autoRefreshIfStale compares countStale with missingCount to
 * decide whether to start a new update. The popup and setup flags, missingCount and the sort mode
 * are kept in the saved instance state so they survive recreation.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.Services.UpdateReportsService;
import com.DalneVel.AirReport_Core.Utilities.DragAndDropListView;
import com.DalneVel.AirReport_Core.Utilities.UpdateStatusBar;
import com.DalneVel.AirReport_Core.Widget.AirReportWidget;
import com.DalneVel.AirReport_Core.metar.ReportDecoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class DashboardActivity extends Activity implements AdapterView.OnItemClickListener {

//--------------------------------------------------------------------------------------------------------------
// Constants
//--------------------------------------------------------------------------------------------------------------
	private static final int MENU_REFRESH	= Menu.FIRST;
	/**
	 * Menu ids are offsets from Menu.FIRST; they only need to be distinct from each other, because
	 * onMenuItemSelected and onPrepareOptionsMenu match on them.
	 */
	private static final int MENU_SETTINGS	= MENU_REFRESH+1;
	private static final int MENU_SORT		= MENU_REFRESH+2;
	private static final int MENU_ADD		= MENU_REFRESH+3;
	private static final int MENU_REMOVE	= MENU_REFRESH+4;
	private static final int MENU_DASH		= MENU_REFRESH+5;
	private static final int MENU_ABOUT		= MENU_REFRESH+6;
	private static final int MENU_EXPORT	= MENU_REFRESH+8;
	private static final int MENU_IMPORT	= MENU_REFRESH+9;
	private static final int MENU_SENDLOG   = MENU_REFRESH+10;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, which builds the dialog for
	 * each id.
	 */
	private static final int DIALOG_UNLICENSED = 0;
	static final int DIALOG_INFO = 3;
	static final int DASH_DIALOG	= 6;
	static final int DIALOG_DASHNAME = 8;
	
//--------------------------------------------------------------------------------------------------------------
// Members
//--------------------------------------------------------------------------------------------------------------	
    private static DashboardActivity instance = null;

    /**
     * Holds the active dashboard's stations; countStale walks its list and onItemClick maps a list
     * position back to a Station through it.
     */
    StationAdapter  adapter = null;
    
    private UpdateStatusBar statusBar = null;
    private TextView        titleView = null;
    StationDatabase         store     = null;
    Handler                 handler   = null;
    
	/**
	 * Drag mode on this list is the sort mode; setSortMode switches it, and onPrepareOptionsMenu
	 * reads it to grey out most menu items.
	 */
	private DragAndDropListView stationList = null;
	
    /**
     * One-shot flags, each cleared the first time its check runs, so the setup redirect and the
     * info popup happen at most once per activity; saving them in onSaveInstanceState stops a
     * rotation from showing them again.
     */
    private boolean     popupPending	= true;
    private boolean     updatePending	= true;
    int                 missingCount    = 0;			// Stores the number of stations with missing or overdue reports after an update
    
    /**
     * Posted with a 100 ms delay from onResume and removed in onPause, so a pending refresh never
     * runs on a paused dashboard.
     */
    Runnable refreshTask = new DashboardRefresher(this);
    
//--------------------------------------------------------------------------------------------------------------
// Utility methods
//--------------------------------------------------------------------------------------------------------------
    
    /**
     * Used to set the singleton instance to the current dashboard when it is ready to display new download updates
     * Unset the instance when the dashboard is not focused to prevent any problems
     * @param dashboardActivity
     */
    public synchronized static void setInstance(DashboardActivity dashboardActivity)
    {
    	// Shares the class lock with onReportUpdateComplete, so setting or clearing the instance
    	// can never interleave with forwarding an update to it.
    	instance = dashboardActivity;
    }
    
    /**
     * Static forwarding method that passes an update event on to the active dashboard, if there is one.
     * @param error the update's error message, or null when it succeeded
     */
    public synchronized static void onReportUpdateComplete(String error)
    {
        Log.d("AIRREPORT","DASHBOARDS ONREPORTUPDATECOMPLETE");
    	// Null while no dashboard is resumed, and the event is then dropped; the next onResume
    	// reloads the stations from the store anyway.
    	if (instance != null)
    	{
    		instance.postReportUpdate(error);
    	}
    }
    
    /**
     * Sets the text displayed in the header area, including the active dashboard name and the date of
     * the current view of the data
     * @param updating
     */
    void updateHeader(boolean updating)
    {
    	titleView.setText(getString(R.string.DASHBOARD)+" "+store.getActiveDashboard());
    	
        // Only the time zone and suffix of the status bar's shared date format change here: GMT
        // with " UTC", or the device zone with " LT".
        if (Settings.useUtc)
        {
    		statusBar.getDateFormat().setTimeZone(TimeZone.getTimeZone("GMT"));
    		statusBar.setTimeSuffix(" UTC");
        }
        else
        {
    		statusBar.getDateFormat().setTimeZone(TimeZone.getDefault());
    		statusBar.setTimeSuffix(" LT");
        }    	
        
        // refresh passes true; onResume passes whether the update service holds its wake lock, so
        // a running update keeps showing the updating message instead of a stale timestamp.
        if (updating)
        {
        	statusBar.showMessage(getString(R.string.UPDATING));
        }
        else
        {
        	statusBar.setTimestamp(store.getRefreshTime());
        }
    }
    
    private boolean showInitialSetup()
    {
        // Checks only on the first call. A result of true means the setup screen was launched, and
        // onResume then skips the info popup for that resume.
        if (updatePending)
        {
        	updatePending=false;
        	
        	// If this is first run, redirect to setup.
			if (store.getInt("IATA",0)<=0||store.getStationLevel()==0)
			{
				// Sent to setup when the stored "IATA" value is 0 or less (0 is also the default
				// when unset) or when the station level is 0.
				startActivity(new Intent(this, UpdateActivityDialog.class));
				return true;
			}
		}
        return false;
    }
    
    /**
     * Counts the stations whose primary report is missing or no longer valid
     */
    final int countStale()
    {
    	// A station counts when it has no primary report or when that report's isValid is false.
    	// For example, with three stations where one has no report and one has an invalid report,
    	// the result is 2.
    	int result = 0;
    	Iterator<Station> iter = adapter.getStations().iterator();
    	
        while (iter.hasNext())
        {
        	Station s = iter.next();
        	if (!s.hasPrimaryReport()) 
        	{
        		++result;
        	}
        	else
        	{
        		ReportDecoder d = s.getPrimaryReport();
        		if (!d.isValid())
        		{
        			++result;
        		}
        	}        	
        }
    	return result;
    }
    
	/**
	 * Whether or not to show first run info dialog
    */
	private boolean showPopupIfNeeded(boolean force)
	{
    	// With force (the About menu item) the popup always opens; otherwise it opens only on the
    	// first check, and only on first run or in the non-pro version.
    	boolean  result = false;
    	
    	if (force)
    	{
			startActivity(new Intent(this, PopupActivityDialog.class));
			result = true;
    	}
    	else
    	{
    		if (popupPending)
    		{
            	popupPending = false;
    			
    			if (PopupActivityDialog.isFirstRun(this)||!Settings.proVersion)
    			{
    				startActivity(new Intent(this, PopupActivityDialog.class));
    				result = true;
    			}
    		}
    	}
        return result;			
	}
	
    /**
     * If service is running (ie daemon already active) then action is NOT taken here, since the
     * service will take care of alarm restarting and notification as appropriate
     * If the service is asleep then auto-update goes ahead if data hasn't been updated within the last
     * 5 minutes, or if more stations are missing than last time.
     */
    final void autoRefreshIfStale()
    {
        // Nothing happens when auto-update is off or while the service holds its wake lock,
        // because a running update will deliver its own results.
        if (Settings.autoUpdate && !UpdateReportsService.isWakeLockHeld(this))
        {
        	int missing = countStale();

        	// More stale stations than at the last check refreshes at once. With the same or
        	// fewer, it refreshes only if the last refresh is at least 5 whole minutes old.
        	// Example: at 4 min 59 s, 299000/60000 gives 4, which is not greater than 4, so there
        	// is no refresh; at 5 min the value is 5 and it refreshes.
        	if (missing > missingCount)
        	{
        		refresh();
        	}
        	else if (missing > 0)
        	{
        		long diff = (System.currentTimeMillis()-store.getRefreshTime())/(1000*60);

        		if (diff>4)
        		{
        			refresh();
        		}
        	}
        	// Stored after every check, including 0 when nothing is stale, so the next call
        	// compares against the current count.
        	missingCount = missing;
        }
    }
    
    /**
     * Utilised when the select dashboard dialog has been closed with one of the dashboards having been selected
     * Displays the new dashboard
     * @param dash
     */
    void changeDashboard(String dash)
    {
        // Choosing the dashboard that is already active does nothing. Resetting missingCount to 0
        // makes any stale station on the new dashboard trigger a refresh. onResume is called
        // directly to reload the list and header and to reschedule refreshTask.
        if (!dash.equals(store.getActiveDashboard()))
        {
        	store.setActiveDashboard(dash);
        	missingCount = 0;
        	onResume();
        }
    }
    
    private void setSortMode(boolean enabled)
    {
    	// The drag state is read back from the list after it is set. Item clicks are detached
    	// while dragging so a drag never opens the detail screen, and the status bar holds the
    	// SORT message until sort mode ends.
    	stationList.setDragEnabled(enabled);
    	if (stationList.isDragEnabled())
    	{
			stationList.setOnItemClickListener(null);
			statusBar.setFixedMessage(getString(R.string.SORT));
    	}
    	else
    	{    		
    		stationList.setOnItemClickListener(this);
    		statusBar.setFixedMessage(null);    		
    	}
    }
    
	/**
	 * Starts a report update and notifies the widget
	 */
	private void refresh()
	{
	    Log.d("AIRREPORT","DASHBOARDS ONREFRESH");
		// The header switches to the updating message before the service starts; the widget is
		// told to update as well.
		updateHeader(true);    		
    	UpdateReportsService.startUpdate(this);
		AirReportWidget.sendUpdateBroadcast(this);
	}
    
//--------------------------------------------------------------------------------------------------------------
// UpdateReportsService Update methods
//--------------------------------------------------------------------------------------------------------------
    
    /**
     * Posts a report update to the UI thread, where the dashboard list of stations is updated.
     * @param error the update's error message, or null when it succeeded
     */
    public void postReportUpdate(final String error)
    {
	    // May be called from outside the UI thread through onReportUpdateComplete; the runnable
	    // carries this activity and the error message over to the UI thread.
	    runOnUiThread(new DashboardRefreshRunnable(this,error));
    }

//--------------------------------------------------------------------------------------------------------------
// Overrides
//--------------------------------------------------------------------------------------------------------------
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
    
	    Log.d("AIRREPORT",new Date(System.currentTimeMillis()).toGMTString()+" DASHBOARDS ONCREATE");
        // Created on the UI thread, so refreshTask posted through it runs on that thread.
        handler = new Handler();
        
		// The application context is used for the shared database so it does not hold on to this
		// activity.
		store = StationDatabase.getInstance(this.getApplicationContext());
		setContentView(R.layout.dashboard);
	    
	    adapter = new StationAdapter(this, 0);
	    stationList = (DragAndDropListView) this.findViewById(R.id.stationlistview);
	    stationList.setOnItemClickListener(this);        
	    stationList.setAdapter(adapter);
	    
		TextView empty = (TextView) findViewById(android.R.id.empty);
		empty.setText(getString(R.string.EMPTY));
		// The list shows this text whenever the adapter has no stations.
		stationList.setEmptyView(empty);

		titleView = (TextView) findViewById(R.id.dashName);
		statusBar = (UpdateStatusBar) findViewById(R.id.updateBar);
		
        // Set up date format for status bar
        SimpleDateFormat df = new SimpleDateFormat("d MMM, HH:mm");
        // The pattern "d MMM, HH:mm" gives text like "5 Mar, 14:07"; updateHeader sets the time
        // zone and suffix afterwards.
        statusBar.setDisplay(getString(R.string.LASTUPDATED),df,store.getRefreshTime());
		
		// The keys read here must match those written in onSaveInstanceState; sort mode is
		// restored through setSortMode so the click listener and the status bar match it.
		if (savedInstanceState!=null)
		{
			setSortMode(savedInstanceState.getBoolean("SORT"));
			popupPending = savedInstanceState.getBoolean("POPUP");
	    	updatePending = savedInstanceState.getBoolean("UPDATE");
	    	missingCount = savedInstanceState.getInt("NOMETAR");		
		}
    }
    
	@Override
	protected Dialog onCreateDialog(int id)
	{
        Dialog dialog = null;
	    if (id==DIALOG_UNLICENSED)
		{
            dialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.UNLICENSED_TITLE)
	                .setMessage(R.string.UNLICENSED_BODY)
	                .setCancelable(false)
	                .setPositiveButton(R.string.BUY, new BuyListener(this))
	                .setNegativeButton(R.string.EXIT, new DashboardDismissListener(this))
	                .create();
		}
	    else if (id==DIALOG_INFO)
	    {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.sortinstructions);
            dialog.setTitle(getString(R.string.DRAG_TITLE));

            Button stop  = (Button) dialog.findViewById(R.id.instructions_stop);
            Button again = (Button) dialog.findViewById(R.id.instructions_again);
            stop.setOnClickListener(new SortStopListener(this));
            again.setOnClickListener(new SortAgainListener(this));
	    }
	    else if (id==DASH_DIALOG)
	    {
	        // The same array is passed to the choice and delete listeners so their item indexes
	        // line up with the shown list. Delete is offered only when more than one dashboard
	        // exists, so the last dashboard can't be removed from here.
	        String[] dashboards = (String[]) store.getDashboards().toArray(new String[0]);
	        
	        AlertDialog.Builder ab = new AlertDialog.Builder(this);
	        ab.setTitle(getString(R.string.DASH));
	        ab.setItems(dashboards,new ChoiceListener(this,dashboards));
	        ab.setPositiveButton(getString(R.string.ADD),new ShowNextDialogListener(this));
	        
	        if (dashboards.length>1)
	        {
		        ab.setNegativeButton(getString(R.string.DELETECURRENT),new DeleteDashboardListener(this,dashboards));
	        }
	        
	        dialog = ab.create();
	    }
	    else if (id==DIALOG_DASHNAME)
	    {
	    	AlertDialog.Builder ab = new AlertDialog.Builder(this);
	    	
	        ab.setTitle(getString(R.string.DASHBOARD_NAME));
	        
	        // The name field is kept to one line, and the filter is applied to what is typed into
	        // it.
	        EditText input = new EditText(this);
	        input.setMaxLines(1);
	        input.setFilters(new InputFilter[]{new NoNewlineFilter(this)});
	        
	        ab.setView(input);
	        
	        ab.setPositiveButton(getString(R.string.OK),new NewDashboardClickListener(this,input));
	        ab.setNegativeButton(getString(R.string.CANCEL),new DashboardNameCancelListener(this));
	        
	        dialog = ab.create();
	    }
	    return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE,MENU_REFRESH, Menu.NONE, R.string.REFRESH)		.setIcon(R.drawable.ic_menu_refresh);
		menu.add(Menu.NONE,MENU_DASH,    Menu.NONE, Settings.proVersion?R.string.DASH:R.string.DASHLITE)		.setIcon(R.drawable.ic_menu_dash);
		menu.add(Menu.NONE,MENU_ADD,     Menu.NONE, R.string.ADD_STATIONS).setIcon(R.drawable.ic_menu_add);
		menu.add(Menu.NONE,MENU_REMOVE,  Menu.NONE, R.string.REMOVE_STATIONS).setIcon(R.drawable.ic_menu_delete);
		menu.add(Menu.NONE,MENU_SORT, 	 Menu.NONE, Settings.proVersion?R.string.SORT:R.string.SORTLITE) .setIcon(R.drawable.ic_menu_sort);
		
		menu.add(Menu.NONE,MENU_SETTINGS,Menu.NONE, R.string.SETTINGS)	    .setIcon(R.drawable.ic_menu_manage);
		menu.add(Menu.NONE,MENU_EXPORT,  Menu.NONE, R.string.EXPORT)        .setIcon(R.drawable.ic_menu_save);
		menu.add(Menu.NONE,MENU_IMPORT,  Menu.NONE, R.string.IMPORT)        .setIcon(R.drawable.ic_menu_upload);
		menu.add(Menu.NONE,MENU_SENDLOG, Menu.NONE, R.string.SENDLOGS)      .setIcon(R.drawable.ic_menu_upload);

		menu.add(Menu.NONE,MENU_ABOUT,   Menu.NONE, R.string.ABOUT)			.setIcon(R.drawable.ic_menu_about);		
		
		return true;
	}
			    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// When enabledFlag is false, every item set here is disabled. Sort mode disables refresh,
		// dashboards, add, remove and settings. Refresh is also disabled while a status bar
		// message is queued. Export, import, send-logs and about are not changed here.
		MenuItem item = menu.findItem(MENU_SORT);
		item.setEnabled(Settings.proVersion&&Settings.enabledFlag);
		
		item = menu.findItem(MENU_REFRESH);
		item.setEnabled(!statusBar.isMessageQueued()&&!stationList.isDragEnabled()&&Settings.enabledFlag);
		
		item = menu.findItem(MENU_DASH);
		item.setEnabled(Settings.proVersion&&Settings.enabledFlag&&!stationList.isDragEnabled());

		item = menu.findItem(MENU_ADD);
		item.setEnabled(!stationList.isDragEnabled()&&Settings.enabledFlag);
		
		item = menu.findItem(MENU_REMOVE);
		item.setEnabled(!stationList.isDragEnabled()&&Settings.enabledFlag);
		
		item = menu.findItem(MENU_SETTINGS);
		item.setEnabled(!stationList.isDragEnabled()&&Settings.enabledFlag);
		
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
	    switch (item.getItemId())
	    {
        	case MENU_REFRESH:
        		refresh();
        		break;
	        case MENU_SETTINGS:
	        	startActivity(new Intent(this, SettingsActivity.class));
	            break;
            case MENU_DASH:
	            showDialog(DASH_DIALOG);
	            break;
	        case MENU_SORT:
	        	// Toggles sort mode; the instructions dialog appears only when sorting is being
	        	// switched on and the sortInstructions setting is set.
	        	setSortMode(!stationList.isDragEnabled());
	        	if (stationList.isDragEnabled())
	        	{
		        	if (Settings.sortInstructions)
		        	{
		        		showDialog(DIALOG_INFO);
		        	}
	        	}
	        	break;
	        case MENU_EXPORT:
	            try
	            {
	                // Any exception from export or import is shown in a toast with its text
	                // instead of ending the activity.
	                store.exportToFile();	            	
	                Toast.makeText(this,getString(R.string.EXPORT_COMPLETE),Toast.LENGTH_LONG).show();
	            }
	            catch (Exception e)
	            {
	                Toast.makeText(this,getString(R.string.FAILED)+": "+e.toString(),Toast.LENGTH_LONG).show();            			                
	            }
	    		break;
	        case MENU_IMPORT:
	            try
	            {
	                store.importFromFile();
                	// The list and header are reloaded from the store right after the import.
                	onResume();
	                Toast.makeText(this,getString(R.string.IMPORT_COMPLETE),Toast.LENGTH_LONG).show();
	            }
	            catch (Exception e)
	            {
	                Toast.makeText(this,getString(R.string.FAILED)+": "+e.toString(),Toast.LENGTH_LONG).show();            			
	            }
	            
	        	break;
	        case MENU_REMOVE:
	            Intent removeIntent = new Intent(this,SelectActivity.class); 
	            // SelectActivity is reused for removing stations; the extra set to true switches
	            // it to deleting.
	            removeIntent.putExtra(SelectActivity.deletingExtra,true);                    
	    		startActivity(removeIntent);	    		
	        	break;
	        case MENU_ADD:
        		// Stations are added through the activity's search request.
        		onSearchRequested();
	        	break;
	        case MENU_ABOUT:
	        	showPopupIfNeeded(true);		
	        	break;
            case MENU_SENDLOG:
                SendLogActivity.showSendLogConfirm(this);
	        	break;	        	
	    }
	    return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The instance is cleared first so update events that arrive while paused are not posted
		// to this activity.
		setInstance(null);
        // Removes old update callbacks from queue
        handler.removeCallbacks(refreshTask);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	
		setInstance(this);
	    
		// Display options are applied again on every resume so changes made in the settings screen
		// show when it returns.
		adapter.setLayoutMode(Settings.decoded?1:0);
		adapter.setNameFirst(Settings.nameFirst);		
	    adapter.setStations(store.getActiveStations());	    
		
		// While the service holds its wake lock, the header shows the updating message rather than
		// the refresh time.
		updateHeader(UpdateReportsService.isWakeLockHeld(this));
		// Setup takes priority; the popup check runs only when no setup screen was launched.
		if (!showInitialSetup()) showPopupIfNeeded(false);
			
		// Delay refresh until after onResume has completed
	    handler.postDelayed(refreshTask, 100);
	}
	
    @Override
	@SuppressWarnings("rawtypes")
	public void onItemClick(AdapterView l, View v, int position, long id)
	{
        // Clicks are ignored while enabledFlag is false. The chosen station is handed over through
        // Settings.setStation, which DetailActivity reads back with Settings.getStation.
        if (Settings.enabledFlag)
        {
        	Station s = adapter.getItem(position);
        	Settings.setStation(s);
        	startActivity(new Intent(this, DetailActivity.class));
        }
	}
	
    @Override
	protected void onSaveInstanceState(Bundle outState)
	{
    	super.onSaveInstanceState(outState);
    	// These keys must match the ones read back in onCreate.
    	outState.putBoolean("SORT", stationList.isDragEnabled());
    	outState.putBoolean("POPUP", popupPending);
    	outState.putBoolean("UPDATE", updatePending);
    	outState.putInt("NOMETAR", missingCount);
	}
}
