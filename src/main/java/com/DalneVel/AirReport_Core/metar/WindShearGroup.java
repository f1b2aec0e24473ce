/*
 * Handles tokens such as "WS020/24045KT", which hold an altitude in hundreds of feet before the
 * slash and a wind after it. The wind part is decoded by an embedded WindGroup. describe formats
 * the altitude in the unit reported by a new CeilingElement and then appends the wind's
 * description. Unit changes go to the embedded wind, whose unit field is static and therefore
 * shared by every WindGroup.
 */
package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

/**
 * WindShearGroup is used to display wind shear at the selected airport
 * 
 */
public class WindShearGroup extends ReportElement {

	private int total = 0;
	/**
	 * A private WindGroup owned by this element and reused for each parse.
	 */
	private WindGroup wind = new WindGroup();
	private int altitude = 0;
	private int sourceUnit = 6;

	@Override
	public ReportElement clone() {
		return new WindShearGroup();
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.WINDSHEAR);
	}

	@Override
	protected void setUnit(int newUnit) {
		wind.setUnit(newUnit);
	}

	@Override
	public boolean matches(ReportToken token, ReportDecoder decoder) {
		// "WS020/24045KT" is longer than 10 characters, has its slash at index 5 and a digit at
		// index 2, so it matches.
		return (token.length() > 10 && token.startsWith("WS") && token.indexOf('/', 0) == 5 && Character
				.isDigit(token.charAt(2)));
	}

	@Override
	public int getUnit() {
		return wind.getUnit();
	}

	@Override
	public String describe(Context context) {
		StringBuffer sb = new StringBuffer();

		UnitFormatter.format(sb, altitude, sourceUnit,
				(new CeilingElement()).getUnit(), 1);
		sb.append(" - ");
		sb.append(wind.describe(context));

		return sb.toString();
	}

	@Override
	public void parse(ReportToken token, ReportDecoder decoder) {
		try {
			// Three digits in hundreds of feet, so "020" gives 2000.
			altitude = 100 * Integer.parseInt(token.substring(2, 5));
			// tail(6) passes the text after "WS020/" to the wind.
			wind.parse(token.tail(6), decoder);
			total += wind.getVariant();
		} catch (Exception e) {
			// A failure adds 1 to total instead of propagating the exception.
			total += 1;
		}
	}

	@Override
	public String getSummary(Context context) {
		return null;
	}

	@Override
	public int[] getUnitOptions() {
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WindShearGroup;
	}
}
