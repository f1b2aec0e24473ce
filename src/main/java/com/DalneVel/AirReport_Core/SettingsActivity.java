/*
 * Settings screen. onCreate builds four option spinners tagged 96 to 99 and one unit spinner per
 * report element, tagged with the element index, and all share one listener. onPause saves the
 * settings and asks the widget to update, but only when settingsChanged is set. onResume shows the
 * current flight-rule thresholds; setFriStandard resets them to the defaults, and editFRIrules
 * opens them for editing. In the lite build the auto-update spinner and the threshold buttons are
 * disabled.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.Widget.AirReportWidget;
import com.DalneVel.AirReport_Core.metar.ReportDecoder;
import com.DalneVel.AirReport_Core.metar.UnitFormatter;

public class SettingsActivity extends Activity {
	/**
	 * onPause saves and refreshes the widget only when this is true.
	 */
	boolean settingsChanged = false;
    /**
     * A single listener instance serves every spinner on this screen.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new SettingsItemSelectedListener(this);
	
	/**
	 * currentSelection is an array position; for the yes/no style options, 0 means the setting is
	 * on.
	 */
	private Spinner createSpinner(int id, int tag, int options, AdapterView.OnItemSelectedListener listener, int currentSelection) {
		Spinner spin = (Spinner) this.findViewById(id);
        spin.setTag(new Integer(tag));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(listener);
        spin.setSelection(currentSelection);
        return spin;
	}
	
	private void refreshFriValues() {
    	// Six views in the same order as the pickers in SetFRIActivityDialog.
    	TextView[] rule = new TextView[]{
    			(TextView) findViewById(R.id.ifrft),
        	    (TextView) findViewById(R.id.ifrmi),
        	    (TextView) findViewById(R.id.mvfrft),
        	    (TextView) findViewById(R.id.mvfrmi),
        	    (TextView) findViewById(R.id.vfrft),
        	    (TextView) findViewById(R.id.vfrmi)
    	};
    	
		int[] values = ReportDecoder.getThresholds();
    	// The loop runs over the values, so getThresholds must return at most six entries.
    	for(int i = 0; i < values.length; i++)
    		rule[i].setText(Integer.toString(values[i]));
	}

	private void addUnitSpinner(int elem, int labelString, LinearLayout la) {
		TextView tv;
		Spinner spin;
		ViewGroup.LayoutParams layoutParams;
		// sel stays -1 when the current unit is not among the options.
		int sel = -1, count;
		ArrayAdapter<String> adapter;
		
		tv = new TextView(this);
		tv.setText(getString(labelString));
		tv.setPadding(0, 5, 0, 0);
		tv.setTextColor(Color.BLACK);
		layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(layoutParams);

		int currentUnit = ReportDecoder.elements[elem].getUnit();
		int[] elemUnits = ReportDecoder.elements[elem].getUnitOptions();
		// Scans every option; if a unit appears twice, the last match wins.
		for(count = 0; count < elemUnits.length; count++) {
			if(elemUnits[count] == currentUnit)
				sel = count;
		}
		String[] units = UnitFormatter.labelsFor(elemUnits);
		spin = new Spinner(this);
		spin.setTag(new Integer(elem));
		layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		spin.setLayoutParams(layoutParams);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, units);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(spinnerListener);
        // Example: if the current unit equals the second option, sel is 1 and that entry is
        // preselected.
        spin.setSelection(sel); 
        la.addView(tv);
		la.addView(spin);
	}
	
	public void editFRIrules(View view) {
		startActivity(new Intent(this, SetFRIActivityDialog.class));
	}
	
	public void home(View view) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		int sel = 0;
		Spinner spin = null;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
        
        // Decoder Enabled
		sel = Settings.decoded ? 0 : 1;
		spin = createSpinner(R.id.decodeonoff, 99, R.array.Decode, spinnerListener, sel);

		// Metar to name
		sel = Settings.nameFirst ? 0 : 1;
		spin = createSpinner(R.id.preceedonoff, 97, R.array.YesNo, spinnerListener, sel);

        // Observation format (GMT, Local)
		sel = Settings.useUtc ? 0 : 1;
		spin = createSpinner(R.id.timingoptions, 98, R.array.GMT, spinnerListener, sel);

		// Auto Delay
		sel = Settings.autoUpdate ? 0 : 1;
		spin = createSpinner(R.id.autodelay, 96, R.array.YesNo, spinnerListener, sel);
		// Outside the pro build the spinner is disabled and its title is replaced with the
		// pro-only text.
		spin.setEnabled(Settings.proVersion);
		if(spin.isEnabled() == false) {
			((TextView) findViewById(R.id.autotitle)).setText(getString(R.string.AUTO_PRO));
		}
		
		LinearLayout ch = (LinearLayout) findViewById(R.id.units);
		// The first argument is the element index, which also becomes the spinner's tag.
		addUnitSpinner(0, R.string.CLOUD, ch);
		addUnitSpinner(1, R.string.PRESSURE, ch);
		addUnitSpinner(2, R.string.RVR, ch);
		addUnitSpinner(3, R.string.TEMP, ch);
		addUnitSpinner(4, R.string.VISIBILITY, ch);
		// Element five gets no spinner
		addUnitSpinner(6, R.string.WIND, ch);

		if(Settings.proVersion == false) {
			((Button) findViewById(R.id.frichange)).setEnabled(false);
			((Button) findViewById(R.id.friedit)).setEnabled(false);
			((TextView) findViewById(R.id.frititle)).setText(getString(R.string.FRI_PRO));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        MenuItem mi = menu.add(Menu.NONE, 1, Menu.NONE, R.string.HOME);
        mi.setIcon(R.drawable.ic_menu_home);
		
        return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
        finish();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving and the widget request happen only after a change was flagged.
		if(settingsChanged) {
    		Settings.saveSettings(this);
    		AirReportWidget.requestUpdate(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume shows thresholds edited in SetFRIActivityDialog while this
		// screen was paused.
		refreshFriValues();
	}
	
	public void setFriStandard(View view) {
		// A clone is passed, so setThresholds gets its own copy rather than the defaults array;
		// true is passed as the flag.
		ReportDecoder.setThresholds(ReportDecoder.defaultThresholds.clone(), true);
		// Refresh ourselves
		refreshFriValues();
	}
	
	public void updateStationsButton(View view) {
		startActivity(new Intent(this, UpdateActivityDialog.class));
	}
}
