/*
 * Applies a spinner choice on the settings screen, using the spinner's tag to pick which setting
 * it belongs to. Tags below the decoder's element count set that element's unit from its option
 * list. Tags 96-99 set boolean flags in Settings. Every selection marks the activity's settings as
 * changed.
 */
package com.DalneVel.AirReport_Core;

import android.view.View;
import android.widget.AdapterView;

import com.DalneVel.AirReport_Core.metar.ReportDecoder;

class SettingsItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	final SettingsActivity activity;

	SettingsItemSelectedListener(SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id)
	{
		// The tag must be an Integer, or the cast fails.
		int index = (Integer) parent.getTag();
		if (index < ReportDecoder.elements.length)
		{
			// ReportDecoder declared elements

			ReportDecoder.setElementUnit(index,
					ReportDecoder.elements[index].getUnitOptions()[position]);

		}
		else
		{
			// Non-ReportDecoder elements

			if (index == 99)
			{
				// In these two-choice spinners, position 0 means true and any other position means
				// false.
				Settings.decoded = position == 0;
			}
			else if (index == 98)
			{
				Settings.useUtc = position == 0;
			}
			else if (index == 97)
			{
				Settings.nameFirst = position == 0;
			}
			else if (index == 96)
			{
				Settings.autoUpdate = position == 0;
			}
		}
		// Any other tag changes no value but still sets this flag.
		activity.settingsChanged = true;
	}

	@Override
	public void onNothingSelected(AdapterView parent)
	{
	}
}
