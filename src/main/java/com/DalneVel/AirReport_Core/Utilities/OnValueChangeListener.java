/*
 * Callback run when a NumberPicker's value is set or stepped.
 */
package com.DalneVel.AirReport_Core.Utilities;

public interface OnValueChangeListener
{
	public void onValueChanged(NumberPicker picker, int oldValue);
}
