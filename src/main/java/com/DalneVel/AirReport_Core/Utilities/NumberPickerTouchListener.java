package com.DalneVel.AirReport_Core.Utilities;

import android.view.MotionEvent;
import android.view.View;

class NumberPickerTouchListener implements View.OnTouchListener
{
	final NumberPicker picker;
	
	NumberPickerTouchListener(NumberPicker picker)
	{
		this.picker = picker;
	}
	
	/**
	 * Release, or a cancelled gesture, stops repeating. Returns false so click and long-click
	 * detection still run.
	 */
	public boolean onTouch(View v, MotionEvent event)
	{
		if((event.getAction()) == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			picker.setRepeatDirection(0);
		
		return false;
	}
}
