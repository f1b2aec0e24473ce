/*
 * Runnable that does one auto-repeat step and reposts itself while the picker's repeatDirection is
 * nonzero.
 */
package com.DalneVel.AirReport_Core.Utilities;

class NumberPickerRepeater implements Runnable
{
	final NumberPicker picker;
	
	NumberPickerRepeater(NumberPicker picker)
	{
		this.picker = picker;
	}
	
	@Override
	public void run()
	{
		if(picker.repeatDirection > 0)
			picker.increment();
		
		else if(picker.repeatDirection < 0)
			picker.decrement();
		
		if(picker.repeatDirection != 0)
		{
			picker.handler.postDelayed(picker.repeatRunnable, picker.currentRepeatDelay);
			// The post uses the delay from before this cut; with interval 200 and acceleration 20
			// the waits run 200, 200, 180, 160 and so on, never under 40 milliseconds.
			picker.currentRepeatDelay -= picker.repeatAcceleration;
			
			if(picker.currentRepeatDelay < 40)
				picker.currentRepeatDelay = 40;
		}
		
		else
			picker.currentRepeatDelay = picker.repeatInterval;
	}
}
