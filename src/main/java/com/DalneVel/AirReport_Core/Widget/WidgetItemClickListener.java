/*
 * Handles taps in the widget configuration station list by storing the tapped row as the adapter's
 * selection and enabling the OK button, which starts disabled.
 */
package com.DalneVel.AirReport_Core.Widget;

import android.view.View;
import android.widget.AdapterView;

class WidgetItemClickListener implements AdapterView.OnItemClickListener {
	
	final WidgetConfigurationActivity activity;
	
	WidgetItemClickListener(WidgetConfigurationActivity a)
	{
		activity = a;
	}

	  @Override
	  public void onItemClick(AdapterView parent, View v, int position, long id) {
			activity.adapter.setSelectedIndex(position);
			activity.actionButton.setEnabled(true);
		}
  };
