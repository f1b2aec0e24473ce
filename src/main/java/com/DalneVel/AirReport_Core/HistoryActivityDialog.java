/*
 * Shows a station's report history, fetched by a HistoryTask started with the ICAO and HOURS
 * intent extras. The task is kept across configuration changes through
 * onRetainNonConfigurationInstance and picked up again in onCreate. A finished task has its result
 * shown at once, while a running one gets this activity attached again. showResult sets the text
 * and moves the ViewSwitcher to its next view. finish cancels and detaches the task so it no
 * longer reaches this activity.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.DalneVel.AirReport.R;

public class HistoryActivityDialog extends Activity
{
    public static String HOURS_KEY = "HOURS";
    public static String ICAO_KEY  = "ICAO";
    
    HistoryTask   task   = null;
    ViewSwitcher  switcher = null;
    TextView      textView = null;
    
    protected void showResult(String report)
    {
    	textView.setText(report);
    	switcher.showNext();
    }
    
    public void cancelClicked(View v)
    {
    	this.finish();
    }
    
    @Override
    public void finish()
    {
    	if (task!=null)
    	{
	    	// Passing false to cancel lets a task that is already running carry on, but detaching
	    	// it means its result is no longer delivered here.
	    	task.cancel(false);
	    	task.attachActivity(null);
	    	task = null;
    	}
    	super.finish();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.metarhistory);
	    switcher = (ViewSwitcher) findViewById(R.id.historyswitcher);
	    textView = (TextView) findViewById(R.id.historytext);
	    setTitle(getString(R.string.METAR_HISTORY)+" "+getIntent().getStringExtra(HistoryActivityDialog.ICAO_KEY));
	    	    
	    task = (HistoryTask) getLastNonConfigurationInstance();
	    
	    if (task!=null)
	    {
	    	if (task.getResult()!=null)
	    	{
	    		showResult(task.getResult());
	    	}
	    	else
	    	{
	    		task.attachActivity(this);
	    	}
	    }
	    else
	    {
	    	String hours = getIntent().getStringExtra(HistoryActivityDialog.HOURS_KEY);
	    	String icao  = getIntent().getStringExtra(HistoryActivityDialog.ICAO_KEY);
	    	
	    	task = new HistoryTask();
	    	task.attachActivity(this);
	    	// The task gets its arguments in this order: icao first, then hours.
	    	task.execute(new String[]{icao,hours});
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back and home both finish the activity, which also cancels the task; returning true for
		// every key also consumes all other keys.
		if (keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_HOME)
		{
			finish();
		}
		return true;
	}		
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		if (task!=null)
		{
			// Detached before being kept, so the retained task does not hold on to the activity
			// being destroyed.
			task.attachActivity(null);
		}
		return task;
	}
}
