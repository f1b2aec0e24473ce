/*
 * Shows one station in detail: its code, name and location, then its primary and secondary
 * reports, each with its report time, decoded rows and error and remark icons. The primary report
 * also shows its age, while the secondary is marked overdue only when invalid. The station comes
 * from Settings.getStation, which the caller sets before starting this activity, and the activity
 * finishes when none is set. Decoded rows use a label column whose width is measured once over all
 * ReportDecoder.elements and cached in a static field. Buttons and menu items call showDialog with
 * their view or item id, and onCreateDialog picks the raw report, a history period chooser or the
 * key layout by that id.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.metar.ReportDecoder;
import com.DalneVel.AirReport_Core.metar.ReportElement;
import com.DalneVel.AirReport_Core.metar.SeparatorElement;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class DetailActivity extends Activity {
	
	/**
	 * -1 means not yet measured. The first addDecodedRows call measures it, and the value is then
	 * shared by every later instance in the process.
	 */
	private static int labelWidth = -1;

    Station  station = null;
	/**
	 * Set in onCreate before loadStation, which uses both to format report times.
	 */
	private SimpleDateFormat timeFormat = null;
    private String timeSuffix = null;
	
	/**
	 * Green below 60 minutes and red from 60 on; for example, 59 is green and 60 is red.
	 */
	public static int ageColor(int a)
	{
		return a<60?Color.rgb(0, 180, 0):Color.rgb(180, 0, 0);
	}
	
	/**
	 * Below 60 minutes gives for example "12 " plus the minutes-ago text; 60 or more gives the
	 * overdue text. loadStation passes 99 to force the overdue text for an invalid secondary
	 * report.
	 */
	public static String ageText(int a,Context ctx)
	{
		return a<60?a+" "+ctx.getString(R.string.MINSAGO):ctx.getString(R.string.OVERDUE);
	}
	
	private void measureLabelWidth()
	{
		// Measures a sample text view to find the widest label
		
		TextView t = new TextView(this);
		t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		// An UNSPECIFIED spec lets each label take its natural width, so the widest label wins.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
		for (int i=0; i<ReportDecoder.elements.length; ++i)
		{
			ReportElement e = ReportDecoder.elements[i];
			// The three leading spaces match the labels built in addDecodedRows, so the measured
			// width includes that indentation.
			t.setText("   "+e.getLabel(this));
			t.measure(spec, spec);
			
			if (t.getMeasuredWidth()>labelWidth)
			{
				labelWidth = t.getMeasuredWidth();
			}
		}
		// Adds 10% using integer division; a widest label of 205 becomes 205 + 20 = 225.
		labelWidth += (labelWidth/10);
	}	
	
	/**
	 * Loads and displays all information about a station
	 * @param intent
	 */
	private void loadStation(Intent intent)
	{		
		// The station is handed over through static state, not through the intent; the intent
		// parameter is not read.
		station = Settings.getStation();
        if (station==null)
        {
            this.finish();
        }
        else
        {
        	TextView    c           = (TextView) findViewById(R.id.detail_icao);
        	TextView    n           = (TextView) findViewById(R.id.detail_name);
			c.setText(station.icao);
            n.setText(station.name);
            ((TextView) findViewById(R.id.detail_location)).setText(station.locationName);


            TextView metar = (TextView) findViewById(R.id.detail_metar);
            TextView metar_updated = (TextView) findViewById(R.id.detail_metar_updated);
            Button  metar_raw = (Button) findViewById(R.id.metar_raw_button);
			ImageView mr = (ImageView) findViewById(R.id.merror);
			// Both icons start hidden and are shown only when the decoded report has errors or a
			// remarks flag; buttonPushed reads these visibilities.
			mr.setVisibility(ImageView.INVISIBLE);
			mr = (ImageView) findViewById(R.id.mrmk);
			mr.setVisibility(ImageView.INVISIBLE);			

            if (station.hasPrimaryReport())
            {
            	ReportDecoder repo = station.getPrimaryReport();
            	
            	// Appends to the text the heading view already has, adding the report's age in
            	// minutes or the overdue text.
            	metar.append(" ("+ageText(repo.getAgeMinutes(),this)+")");
    			metar_raw.setEnabled(true);
                
                // A report without a time shows "?" instead of a formatted date.
                if (repo.getReportTime()!=null)
                {
                	metar_updated.setText(timeFormat.format(repo.getReportTime())+timeSuffix);
                }
                else
                {
                    metar_updated.setText("?");
                }
                
                View root = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
                StationAdapter.bindFriIcons(station,root);
                
                // Decoded bits
    			LinearLayout metar_layout = (LinearLayout) this.findViewById(R.id.detail_decoded_metar);
                // Base 100 gives label ids 100+i and value ids 200+i; the secondary report uses
                // base 300, giving 300+i and 400+i. These stay distinct as long as each report has
                // at most 100 elements.
                this.addDecodedRows(repo, metar_layout, 100);
	            if (repo.hasErrors()) 
	            {
	            	mr = (ImageView) findViewById(R.id.merror);
	    			mr.setVisibility(ImageView.VISIBLE);
	            }
	            if (repo.hasRemarksFlag())
	            {
	            	mr = (ImageView) findViewById(R.id.mrmk);
	    			mr.setVisibility(ImageView.VISIBLE);
	            }
            }
            else
            {
            	metar_updated.setText(getString(R.string.NO_DATA));
            	metar_updated.setTextColor(Color.RED);
    			// With no primary report the update line shows the no-data text in red and the raw
    			// button is removed from the layout.
    			metar_raw.setVisibility(Button.GONE);
            }
            
            TextView taf = (TextView) findViewById(R.id.detail_taf);
            TextView taf_updated = (TextView) findViewById(R.id.detail_taf_updated);
            Button  taf_raw = (Button) findViewById(R.id.taf_raw_button);
			ImageView tr = (ImageView) findViewById(R.id.terror);
			tr.setVisibility(ImageView.INVISIBLE);
			tr = (ImageView) findViewById(R.id.trmk);
			tr.setVisibility(ImageView.INVISIBLE);

			
            if (station.hasSecondaryReport())
            {
            	ReportDecoder repo = station.getSecondaryReport();
            	
            	// Only an invalid secondary report gets an age note, and it always reads as
            	// overdue, because 99 is 60 or more.
            	if (!repo.isValid())
            	{
            		taf.append(" ("+ageText(99,this)+")");
            	}
            	taf_raw.setEnabled(true);
                
                if (repo.getReportTime()!=null)
                {
                	taf_updated.setText(timeFormat.format(repo.getReportTime())+timeSuffix);
                }
                else
                {
                    taf_updated.setText("?");
                }
                
                LinearLayout taf_layout = (LinearLayout) this.findViewById(R.id.detail_decoded_taf);
                
                this.addDecodedRows(repo, taf_layout, 300);
	            if (repo.hasErrors()) 
	            {
	            	tr = (ImageView) findViewById(R.id.terror);
	    			tr.setVisibility(ImageView.VISIBLE);
	            }
	            if (repo.hasRemarksFlag())
	            {
	            	tr = (ImageView) findViewById(R.id.trmk);
	    			tr.setVisibility(ImageView.VISIBLE);
	            }
            }
            else
            {
            	taf_updated.setText(getString(R.string.NO_DATA));
            	taf_updated.setTextColor(Color.RED);
            	taf_raw.setVisibility(Button.GONE);            	
            }            
        }
	}
	
	/**
	 * Add rows of decoded information to a linear layout
	 * Passing null adds a single no-data message
	 * @param repo
	 * @param layout
	 */
	private void addDecodedRows(ReportDecoder repo,LinearLayout layout, int idBase)
	{
		// The shared label width is measured lazily, once, before the first rows are built.
		if (labelWidth==-1)
		{
			measureLabelWidth();
		}
		
		// A null report adds one red no-data row with id idBase in place of the decoded rows.
		if (repo==null)
		{
    		TextView	ev = new TextView(this);
    		ev.setTextColor(Color.rgb(50, 50, 50));    		
            ev.setId(idBase);
            ev.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            ev.setText(getString(R.string.NO_DATA));
            ev.setTextColor(Color.RED);
    		
            layout.addView(ev);
		}
		else
		{		
	        // Each element becomes one horizontal row, made of a label cut to the shared width and
	        // a value that fills the rest.
	        for (int i=0;i<repo.elementList.size();++i)
	        {
	        	ReportElement e = (ReportElement) repo.elementList.elementAt(i);
	            
	            LinearLayout l = new LinearLayout(this);

	            l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	            l.setOrientation(LinearLayout.HORIZONTAL);
	    		
	    		TextView	ev = new TextView(this);
	    		ev.setTextColor(Color.rgb(50, 50, 50));    		
	            ev.setId(idBase+i);
	            ev.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	            
	            if (e instanceof SeparatorElement)
	            {
	            	ev.setText("");
	            }
	            else
	            {
		            ev.setText("   "+e.getLabel(this));
	            }	            
	            
	            ev.setWidth(labelWidth);
	            
	    		TextView valueView = new TextView(this);
	    		
	            valueView.setId(idBase+100+i);
	            valueView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

	            // A separator row gets a zero-width label and blue value text, so its text starts
	            // at the left edge instead of in the value column.
	            if (e instanceof SeparatorElement)
	            {
	            	valueView.setTextColor(Color.BLUE);
	            	ev.setWidth(0);
	            }
	            else
	            {
	            	valueView.setTextColor(Color.BLACK);
	            }
	            
	            valueView.setText(e.describe(this));	            
	            
	            l.addView(ev);
	            l.addView(valueView);
	            layout.addView(l);
	        }
		}
	}
	
	public void buttonPushed(View v)
	{
		// The key button of a section opens its dialog only when that section shows an error or
		// remarks icon. Any other button opens its dialog directly. For example, the primary key
		// button with both icons hidden does nothing, while the raw button passes both tests and
		// calls showDialog with its own id.
		if (v.getId()!=R.id.metarkeybuttons||((ImageView) findViewById(R.id.mrmk)).getVisibility()==ImageView.VISIBLE||((ImageView) findViewById(R.id.merror)).getVisibility()==ImageView.VISIBLE)
		{
			if (v.getId()!=R.id.tafkeybuttons||((ImageView) findViewById(R.id.trmk)).getVisibility()==ImageView.VISIBLE||((ImageView) findViewById(R.id.terror)).getVisibility()==ImageView.VISIBLE)
			{
				showDialog(v.getId());
			}
		}
	}
	
	public void home(View v)
	{
		this.finish();
	}			

	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		// Created before loadStation runs, because loadStation formats report times with it.
		timeFormat = new SimpleDateFormat("d MMM, HH:mm");
        
        setContentView(R.layout.stationdetail);
        
        if (Settings.useUtc)
        {
        	timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        	timeSuffix = " UTC";
        }
        else
        {
        	timeFormat.setTimeZone(TimeZone.getDefault());
        	timeSuffix = " LT";
        }
        
        Button history = (Button) findViewById(R.id.metar_history_button);
        // INVISIBLE hides the history button in the non-pro version but keeps its space in the
        // layout.
        if (!Settings.proVersion) 
        {
        	history.setVisibility(Button.INVISIBLE);
        }
        
        loadStation(getIntent());
		
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
 
        // The message is the report's toString. Activity.showDialog reuses the dialog it created
        // for an id until that dialog is removed, so this text is built when the dialog is first
        // shown.
        if (id==R.id.taf_raw_button||id==R.id.metar_raw_button)
        {
    		dialog = new AlertDialog.Builder(this)
    	        .setCancelable(false)
                .setTitle((id==R.id.metar_raw_button)?getString(R.string.METAR):getString(R.string.TAF))
                .setMessage((id==R.id.metar_raw_button)?station.getPrimaryReport().toString():station.getSecondaryReport().toString())
                .setPositiveButton("OK",new DetailRemoveDialogByIdListener(this,id))
                .create();
        }
        else if (id==R.id.metar_history_button)
        {
        	// The listener receives the same periods array that is shown, so the chosen index maps
        	// to its label.
        	CharSequence[] periods = getResources().getTextArray(R.array.Past);
        	dialog = new AlertDialog.Builder(this)
	                .setTitle(getString(R.string.HISTORYPERIOD))
	                .setNegativeButton(getString(R.string.CANCEL),new DetailRemoveDialogByIdListener(this,id))
	                .setItems(periods, new DetailHistoryClickListener(this,periods,id))
	                .create();
        }
        else
        {
            // Any other id falls through to the key dialog, including the key buttons and menu
            // item 2.
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View           layout = inflater.inflate(R.layout.detailkey,(ViewGroup) findViewById(R.id.key_root));

            dialog = new AlertDialog.Builder(this)
                  .setCancelable(false)
                  .setTitle(getString(R.string.KEY))
                  .setView(layout)
                  .setPositiveButton("OK",new DetailRemoveDialogByIdListener(this,id))
                  .create();	    	
        }
	    return dialog;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);		
		// Item 1 finishes the activity; item 2 is passed to showDialog, where onCreateDialog shows
		// the key layout.
		menu.add(Menu.NONE,1, Menu.NONE, R.string.HOME).setIcon(R.drawable.ic_menu_home);
		menu.add(Menu.NONE,2, Menu.NONE, R.string.KEY) .setIcon(R.drawable.ic_menu_help);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		if (item.getItemId()==1)
		{
			this.finish();
		}
		else
		{
			showDialog(item.getItemId());
		}
		return true;
	}

}
