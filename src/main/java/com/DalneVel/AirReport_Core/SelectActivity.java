/*
 * Lists stations for picking, then adds the picks to the active set or removes them, depending on
 * the DELETING extra. onCreate wires the list and adapter, then handleIntent fills it with search
 * results for ACTION_SEARCH or with the active stations otherwise. onNewIntent reruns it for a new
 * intent. selectedStations holds the picks, and updateActionButton shows their count. action
 * applies them to the station database and finishes.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.DalneVel.AirReport.R;

import java.util.ArrayList;

public class SelectActivity extends Activity {
	/**
	 * Intent extra key; true opens the screen in remove mode.
	 */
	static public String deletingExtra = "DELETING";

	/**
	 * onMenuItemSelected finishes on any item without checking this id.
	 */
	final private int homeMenuId = Menu.FIRST + 0;
	
	boolean isDeleting = false;
	
	StationAdapter stationAdapter = null;
	private StationDatabase stationStore = null;
	ArrayList<Station> selectedStations = null;
	/**
	 * Active station count, read once in onCreate.
	 */
	int stationCount = 0;
	private Button actionButton = null;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem mi = menu.add(Menu.NONE, homeMenuId, Menu.NONE, R.string.HOME);
		mi.setIcon(R.drawable.ic_menu_home);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		finish();
		return true;
	}

	/**
	 * Example: remove mode with three picks gives the REMOVE text plus " (3)"; with no picks the
	 * button is disabled.
	 */
	final void updateActionButton() {
		String actionString = isDeleting?getString(R.string.REMOVE):getString(R.string.ADD);
		actionString += " (" + selectedStations.size() + ")";
		actionButton.setText(actionString);
		actionButton.setEnabled(selectedStations.size() > 0);
	}
	
	private void handleIntent(Intent intent) {
		// Reads the activity's current intent rather than the parameter, which is why onNewIntent
		// calls setIntent first.
		isDeleting = getIntent().getBooleanExtra(deletingExtra, false);
		// Earlier picks are cleared because the list content is replaced below.
		selectedStations.clear();
		updateActionButton();
		
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			
			stationAdapter.setStations(stationStore.searchStations(query));
			stationAdapter.setDisplayMode(2);
			// The instructions appear only for search results, and only when that setting is on.
			if(Settings.searchInstructions == true)
				showDialog(2);
		} else {
			stationAdapter.setStations(stationStore.getActiveStations());
			stationAdapter.setDisplayMode(3);
		}
	}
	
	public static Dialog createUpgradeDialog(final Activity activity) {
		Dialog result = new AlertDialog.Builder(activity)
		.setTitle(R.string.UPGRADE_TITLE)
		.setMessage(R.string.UPGRADE_BODY)
		.setCancelable(false)
		.setPositiveButton(R.string.BUY, new BuyListener(activity))
		.setNegativeButton(R.string.CLOSE, new DismissDialogListener(activity))
		.create();
		
		return result;
	}

	/**
	 * True only with legacy data and a level of at least 7; for example, 6 is refused even when
	 * legacy data exists.
	 */
	public static boolean isLevelAllowed(int enabledLevel) {
		return Settings.hasLegacyData && 
				(enabledLevel >= 7);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		// Id 1 is the upgrade prompt; every other id, including 2, builds the search instructions
		// dialog.
		if(id == 1) {
			result = createUpgradeDialog(this);
		} else {
			result = new Dialog(this);
			result.setContentView(R.layout.searchinstructions);
			result.setTitle(getString(R.string.SEARCH_TITLE));

			Button closeButton = (Button) result.findViewById(R.id.instructions_stop);
			Button againButton = (Button) result.findViewById(R.id.instructions_again);
			
			closeButton.setOnClickListener(new SearchStopListener(this));
			againButton.setOnClickListener(new SearchAgainListener(this));
		}
		return result;
	}

	public void action(View view) {
		// Each pick is applied by its ICAO code; with no picks nothing changes and the screen
		// simply closes.
		for(Station station : selectedStations) {
			if(isDeleting) {
				stationStore.removeMapping(station.icao);
			} else {
				stationStore.addActiveStation(station.icao);
			}
		}
		finish();
	}
	
	public void home(View view) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stationlist);
		stationAdapter = new StationAdapter(this, 2);
		stationStore = StationDatabase.getInstance(getApplicationContext());
		stationCount = stationStore.getActiveCount();
		selectedStations = new ArrayList<Station>();
		actionButton = (Button) findViewById(R.id.ddetailaction);
		
		ListView lv = (ListView) findViewById(R.id.stationlistview);
		TextView empty = (TextView) findViewById(android.R.id.empty);
		empty.setText(getString(R.string.NONE_FOUND));
		lv.setEmptyView(empty);
		lv.setAdapter(stationAdapter);
		lv.setOnItemClickListener(new StationClickListener(this));
		
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first, since handleIntent reads the mode from getIntent().
		setIntent(intent);
		handleIntent(intent);
	}
}
