/*
 * Tap handler for one picker button: each click steps the value once, up for the plus button and
 * down for the minus button, as fixed at construction.
 */
package com.DalneVel.AirReport_Core.Utilities;

import android.view.View;

class NumberPickerClickListener implements View.OnClickListener
{
	final NumberPicker picker;
	private final boolean increment;
	
	NumberPickerClickListener(NumberPicker picker, boolean increment)
	{
		this.picker = picker;
		this.increment = increment;
	}
	
	@Override
	public void onClick(View view)
	{
		if(increment)
			picker.increment();
		
		else
			picker.decrement();
	}
}
