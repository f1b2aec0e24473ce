/*
 * Reads a pressure token made of 'A' or 'Q' followed by an integer and renders it through
 * UnitFormatter. matches vets the token, and parse stores the number together with its source
 * unit. describe and getSummary both format the stored value into the display unit. That display
 * unit is held in a static field, so setUnit on one instance changes the output of every
 * PressureGroup.
 */
package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

/**
 * PressureGroup is used to display the pressure reported on the selected
 * airport
 * 
 */
public class PressureGroup extends ReportElement {

	private int sourceUnit = 10;
	private double pressure = 0.0d;
	private boolean parsed = false;
	private int errorCode = 0;

	/**
	 * getUnitOptions returns this array as it is, so every caller shares the same array.
	 */
	private static final int[] unitOptions = new int[] { 11, 10 };
	private static int unit = 10;

	private String formatPressure(boolean details) {
		String rs;
		// describe and getSummary both pass true, so when the code is not 0 they get an empty
		// string.
		if (getErrorCode() == 0) {
			StringBuffer sb = new StringBuffer();
			UnitFormatter.format(sb, pressure, sourceUnit, unit, 1);
			rs = sb.toString();
		} else if (details) {
			rs = "";
		} else {
			rs = "Error parsing Pressure";
		}
		return rs;
	}

	@Override
	public ReportElement clone() {
		// Returns a new, unparsed instance rather than a copy of this one's reading.
		return new PressureGroup();
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.PRESSURE);
	}

	@Override
	protected void setUnit(int newUnit) {
		unit = newUnit;
	}

	@Override
	public boolean matches(ReportToken token, ReportDecoder decoder) {
		boolean rv;
		try {
			// The first letter is checked before the rest is parsed, and any exception thrown by
			// these reads counts as no match.
			if ((token.charAt(0) == 'A' || token.charAt(0) == 'Q')
					&& token.parseInt(1, token.length()) > -9999) {
				rv = true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return rv;
	}

	@Override
	public int getUnit() {
		return unit;
	}

	@Override
	public String describe(Context context) {
		return formatPressure(true);
	}

	@Override
	public void parse(ReportToken token, ReportDecoder decoder) {
		// "A2992" gives 29.92 with sourceUnit 11. "Q1013" gives 1013 with sourceUnit 10.
		pressure = token.parseInt(1, token.length());
		// Any first letter other than 'A' leaves the value unscaled, with sourceUnit 10.
		if (token.charAt(0) == 'A') {
			pressure = pressure / 100;
			sourceUnit = 11;
		} else {
			sourceUnit = 10;
		}
		parsed = true;
	}

	@Override
	public String getSummary(Context context) {
		return formatPressure(true);
	}

	@Override
	public int[] getUnitOptions() {
		return unitOptions;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public boolean equals(Object o) {
		// Equality is by class only, so two groups with different readings compare equal.
		return o instanceof PressureGroup;
	}
}
