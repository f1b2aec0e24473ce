/*
 * Stores runway visual range tokens of the form R<runway>/<range>[V<range>][U|D] and writes one
 * line per runway. matches takes 'R' tokens with a slash followed by fewer than five status
 * characters, which is the complement of RunwayConditionGroup's test. parse records the text and
 * sets a single sourceUnit for the whole element. describe uses appendRange for each range. On any
 * exception it truncates the buffer back to where that runway's line began, so earlier lines
 * survive.
 */
package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RunwayVisualRangeGroup is used to display the Runway Visual Ranges of the
 * selected airport
 * 
 */
public class RunwayVisualRangeGroup extends ReportElement {

	private static final int[] unitOptions = new int[] { 6, 4 };
	private int sourceUnit = 4;
	private static int unit = 6;

	/**
	 * Created by the first call to parse.
	 */
	List runways = null;

	private int errorFlag = 0;	

	/**
	 * A 'P' prefix gives GT and any other non-digit prefix gives LT, then four digits are
	 * formatted. The return value is the index after those digits, so "P1500" read at idx returns
	 * idx+5.
	 */
	private int appendRange(StringBuffer sb, String str, int idx, Context context) {
		if (!Character.isDigit(str.charAt(idx))) {
			sb.append(" ");
			sb.append(str.charAt(idx) == 'P' ? context.getString(R.string.GT)
					: context.getString(R.string.LT));
			idx++;
		}

		sb.append(" ");
		UnitFormatter.format(sb, Integer
				.parseInt(str.substring(idx, idx + 4)), sourceUnit, unit, 2);

		return idx + 4;
	}

	@Override
	public ReportElement clone() {
		return new RunwayVisualRangeGroup();
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.RVR);
	}

	@Override
	protected void setUnit(int newUnit) {
		unit = newUnit;
	}

	@Override
	public boolean matches(ReportToken token, ReportDecoder decoder) {

		int index = token.indexOf('/', 0);
		if (token.charAt(0) == 'R' && index > -1
				&& (RunwayConditionGroup.countStatusChars(token, index + 1) < 5)) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public int getUnit() {
		return unit;
	}

	@Override
	public String describe(Context context) {
		StringBuffer sb = new StringBuffer();

		for (Iterator i = runways.iterator(); i.hasNext();) {
			String str = (String) i.next();

			int start = sb.length();

			try {
				if (start > 0) {
					sb.append("\n");
				}

				int e = str.indexOf('/', 0);

				sb.append(context.getString(R.string.RUNWAY));
				sb.append(" ");
				sb.append(str.substring(1, e));
				sb.append(" -");

				// For "R24/0600V1000U", e is 3 and v is 8. The first range ends at 8 and the
				// second starts at 9 and ends at 13, where 'U' gives INC.
				int v = str.indexOf('V', e + 1);

				if (v > -1) {
					sb.append(" ");
					sb.append(context.getString(R.string.VARIES));
				}

				e = appendRange(sb, str, e + 1, context);

				if (v > -1) {
					sb.append(" ");
					sb.append(context.getString(R.string.TO));
					e = appendRange(sb, str, v + 1, context);
				}

				if (str.endsWith("U") || str.endsWith("D")) {
					sb.append(" ");
					if (str.charAt(e) == 'U') {
						sb.append(context.getString(R.string.INC));
					}

					if (str.charAt(e) == 'D') {
						sb.append(context.getString(R.string.DEC));
					}
				}
			} catch (Exception ex) {
				errorFlag = 1;
				sb.setLength(start);
			}
		}

		return sb.toString();
	}

	@Override
	public void parse(ReportToken token, ReportDecoder decoder) {
		// The source unit belongs to the element, so the last parsed token decides it for every
		// stored runway.
		if (token.containsChar('T')) {
			sourceUnit = 6;
		} else {
			sourceUnit = 4;
		}

		if (runways == null) {
			runways = new ArrayList();
		}

		// Entries are appended in parse order, and describe gives each its own line.
		runways.add(token.toString());
	}

	@Override
	public String getSummary(Context context) {
		return null;
	}

	@Override
	public int[] getUnitOptions() {
		return unitOptions;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RunwayVisualRangeGroup;
	}
}
