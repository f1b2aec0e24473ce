/*
 * A long press on a picker button starts auto-repeat, up or down.
 */
package com.DalneVel.AirReport_Core.Utilities;

import android.view.View;

class NumberPickerLongClickListener implements View.OnLongClickListener
{
	final NumberPicker picker;
	private final boolean increment;
	
	NumberPickerLongClickListener(NumberPicker picker, boolean increment)
	{
		this.picker = picker;
		this.increment = increment;
	}
	
	@Override
	public boolean onLongClick(View view)
	{
		picker.setRepeatDirection(increment ? (picker.step) : (-picker.step));
		// Returning false leaves the long press unconsumed, so Android still performs the click on
		// release, adding one more step.
		return false;
	}
}
