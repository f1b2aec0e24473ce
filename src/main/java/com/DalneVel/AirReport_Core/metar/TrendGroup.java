/*
 * Recognises a token beginning with NOSIG and always describes it with the same NOSIG text. parse
 * only sets a flag, and describe does not read that flag.
 */
package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

/**
 * TrendGroup is used to display the NOSIG trend indicator.
 * 
 */
public class TrendGroup extends ReportElement {

	private boolean noSignal = false;

	@Override
	public ReportElement clone() {
		return new TrendGroup();
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.TREND);
	}

	@Override
	protected void setUnit(int unit) {
	}

	@Override
	public boolean matches(ReportToken element, ReportDecoder decoder) {
		// Any token with the NOSIG prefix matches, including longer ones.
		return element.startsWith("NOSIG");
	}

	@Override
	public int getUnit() {
		// A value of -1 signals that this element has no display unit.
		return -1;
	}

	@Override
	public String describe(Context context) {
		return context.getString(R.string.NOSIG);
	}

	@Override
	public void parse(ReportToken element, ReportDecoder decoder) {
		if (element.startsWith("NOSIG")) {
			noSignal = true;
		}
	}

	@Override
	public String getSummary(Context context) {
		return null;
	}

	@Override
	public int[] getUnitOptions() {
		// Empty array: this element has no unit choice.
		return new int[] {};
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TrendGroup;
	}
}
