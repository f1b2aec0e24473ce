package com.DalneVel.AirReport_Core.Widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.Station;
import com.DalneVel.AirReport_Core.StationAdapter;
import com.DalneVel.AirReport_Core.StationDatabase;

/**
 * Lets the user pick the station shown by a newly placed widget.
 */
public class WidgetConfigurationActivity extends Activity {

	   private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	   StationAdapter adapter = null;
	   /**
	    * Shared station store; the widget and station pairs written here are read back by
	    * AirReportWidget.
	    */
	   private StationDatabase store = StationDatabase.getInstance(this);
	   Button actionButton = null;
	   
	   /**
	    * Applies the changes.
	    * @param v
	    */
	   public void action(View v)
	   {
		   // Reachable only after a row click has enabled the OK button, so a selected index is
		   // always set.
		   Station s = adapter.getItem(adapter.getSelectedIndex());
		   // Must come before onWidgetAdded, which starts the alarm only when exactly one widget
		   // id is stored.
		   store.addWidget(widgetId, s.icao);
		   // The application context keeps the screen receivers registered after this activity
		   // finishes.
		   AirReportWidget.onWidgetAdded(getApplicationContext());
		   AirReportWidget.sendUpdateBroadcast(this);
		   Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// RESULT_OK with the widget id confirms the placement to the widget host.
			setResult(RESULT_OK, resultValue);
			finish();
	   }
	   
	   /**
	    * Simply exits the activity
	    * @param v
	    */
	   public void home(View v)
	   {
		   finish();
	   }
	   
	   @Override
   public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);  
		   setTitle(R.string.WIDGET_TITLE);

		   // Set the result to CANCELED. This will cause the widget host to cancel
		   // out of the widget placement if they press the back button.
		   setResult(RESULT_CANCELED);
		   adapter = new StationAdapter(this, 4);


		   // Find the widget id from the intent. 
		   Intent intent = getIntent();
		   Bundle extras = intent.getExtras();
		   if (extras != null) {
			   widgetId = extras.getInt(
					   AppWidgetManager.EXTRA_APPWIDGET_ID, 
					   AppWidgetManager.INVALID_APPWIDGET_ID);        
		   }

		   // If they gave us an intent without the widget id, just bail.
		   if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			   finish();
		   }
		   setContentView(R.layout.stationlist);
		   
		   Button cancelButton = (Button)this.findViewById(R.id.ddetailhome);
		   cancelButton.setText(R.string.CANCEL);

		   actionButton = (Button)this.findViewById(R.id.ddetailaction);
		   actionButton.setText(R.string.OK);
		   
		   // Stays disabled until a station is chosen in the list.
		   actionButton.setEnabled(false);
		   adapter.setStations(store.getAllActiveStations());
		   ListView statlist = (ListView) findViewById(R.id.stationlistview);
		   
		   TextView emptyView = (TextView) findViewById(android.R.id.empty);
		   emptyView.setText(getString(R.string.NONE_FOUND));

		   statlist.setEmptyView(emptyView);
		   statlist.setAdapter(adapter);
		   statlist.setOnItemClickListener(new WidgetItemClickListener(this));
		  
   }

}
