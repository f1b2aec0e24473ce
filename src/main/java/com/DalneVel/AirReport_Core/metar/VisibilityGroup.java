/*
 * Decodes a visibility token into a value, an optional less-than or greater-than qualifier and
 * optional direction names, then formats it with UnitFormatter. parse may run more than once on
 * one instance. A fraction adds to the stored value, so "1" followed by "1/2SM" yields 1.5. A
 * second direction token fills maxValue and toName instead of replacing the first reading.
 * describe, getSummary and getIntValue all read these fields and convert from sourceUnit into the
 * static unit, which setUnit changes for every instance.
 */
package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

/**
 * VisibilityGroup is used to display weather station's visibility
 * 
 */
public class VisibilityGroup extends ReportElement {

	private int sourceUnit = 4;
	private int qualifier = R.string.NULL;
	private boolean hasNdv = false;
	private double value = 0.0d;
	private String fromName = null;
	private double maxValue = 0.0;
	private String toName = null;
	private int pendingCount = 0;
	private static int unit = 7;
	/**
	 * Used through indexOf as a set of the letters N, E, S and W.
	 */
	private static final ReportToken directionToken = new ReportToken("NESW");
	private static final ReportToken ndvToken = new ReportToken("NDV");
	private static final ReportToken smToken = new ReportToken("SM");
	private static final int[] unitOptions = new int[] { 7, 4 };

	@Override
	public ReportElement clone() {
		return new VisibilityGroup();
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.VISIBILITY);
	}

	@Override
	protected void setUnit(int newUnit) {
		// Unit 6 is shown as unit 7, and any other choice is kept as it is.
		if (newUnit == 6) {
			unit = 7;
		} else {
			unit = newUnit;
		}
	}

	@Override
	public boolean matches(ReportToken token, ReportDecoder decoder) {
		int length = token.length();

		// Accepts tokens containing SM or NDV, digits followed by a direction such as "2000NE", or
		// an all-digit token shorter than five characters such as "9999".
		if (Character.isDigit(token.charAt(0)) || token.charAt(0) == 'M'
				|| token.charAt(0) == 'P') {
			if (token.containsToken(smToken) || token.containsToken(ndvToken)) {
				return true;
			}
			if (directionToken.indexOf(token.charAt(length - 1), 0) > -1) {
				if (Character.isDigit(token.charAt(length - 3))) {
					return true;
				}
			}
			if (length < 5) {
				for (int idx = 0; idx < length; idx++) {
					if (!Character.isDigit(token.charAt(idx))) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public int getUnit() {
		return unit;
	}

	@Override
	public String describe(Context context) {
		StringBuffer sb = new StringBuffer();

		if (qualifier != R.string.NULL) {
			sb.append(context.getString(qualifier));
			sb.append(" ");
			sb.append(context.getString(R.string.THAN));
			sb.append(" ");
		}

		UnitFormatter.format(sb, value, sourceUnit, unit, 1);

		if (fromName != null) {
			sb.append(context.getString(R.string.FROM));
			sb.append(" ");
			sb.append(fromName);
		}

		if (maxValue > 0.0d) {
			sb.append(", ");
			UnitFormatter.format(sb, maxValue, sourceUnit, unit, 1);

			if (toName != null) {
				sb.append(" ");
				sb.append(context.getString(R.string.TO));
				sb.append(" ");
				sb.append(toName);
			}
		}

		return sb.toString();
	}

	@Override
	public void parse(ReportToken token, ReportDecoder decoder) {
		if (token.charAt(0) == 'M') {
			qualifier = R.string.LT;
		}

		if (token.charAt(0) == 'P') {
			qualifier = R.string.GT;
		}

		// An 'M' or 'P' prefix is skipped when the digits are read.
		int offset = Character.isDigit(token.charAt(0)) ? 0 : 1;
		int suffixCount = token.length();
		int index = token.indexOf('/', 0);

		if (index > -1) {
			sourceUnit = 7;
			// "M1/4SM" gives 1 divided by 4, so 0.25 is added to the previous value.
			value = (double) token.parseInt(offset, index)
					/ (double) token.parseInt(index + 1, suffixCount - 2)
					+ value;
		} else if (token.charAt(suffixCount - 1) == 'M') {
			sourceUnit = 7;
			// For "10SM" the final 'M' belongs to SM, so the two suffix characters are dropped and
			// the result is 10. "P6SM" gives 6 in the same way.
			value = token.parseInt(offset, suffixCount - 2);
		} else if (directionToken.indexOf(token.charAt(suffixCount - 1), 0) > -1) {
			// "1500N" drops one letter and "2000NE" drops two. The digits run up to suffixCount+1
			// and the letters follow them.
			if (Character.isDigit(token.charAt(suffixCount - 2))) {
				suffixCount -= 2;
			} else {
				suffixCount -= 3;
			}
			int temp = token.parseInt(offset, suffixCount + 1);
			String str = token.substringFrom(suffixCount + 1);

			if (this.value != 0.0d) {
				maxValue = temp;
				toName = str;
			} else {
				value = temp;
				fromName = str;
			}
		} else {
			if (token.containsToken(ndvToken)) {
				hasNdv = true;
				// "9999NDV" drops the three NDV letters, leaving 9999.
				suffixCount -= 3;
			}
			value = token.parseInt(offset, offset + suffixCount);
		}

		// A reading of 9999 or more is shown as greater than.
		if (value >= 9999.0d) {
			qualifier = R.string.GT;
		}
	}

	@Override
	public String getSummary(Context context) {
		StringBuffer sb = new StringBuffer();

		double val = value;
		// With a range whose first reading is the larger, maxValue is shown without a qualifier,
		// so 3000 followed by 1500 shows 1500.
		if (maxValue > 0.0d && value >= maxValue) {
			val = maxValue;
		} else if (qualifier != R.string.NULL) {
			sb.append(context.getString(qualifier));
			sb.append(" ");
		}

		UnitFormatter.format(sb, val, sourceUnit, unit, 1);

		return sb.toString();
	}

	@Override
	public int[] getUnitOptions() {
		return unitOptions;
	}

	/**
	 * Returns 0 when nothing is parsed. Otherwise the lower reading is converted from sourceUnit to
	 * unit 7.
	 */
	public int getIntValue() {
		if (value == 0.0d) {
			return 0;
		}

		double temp = value;

		if (maxValue > 0.0d) {
			temp = Math.min(value, maxValue);
		}

		return (int) UnitFormatter.convert(temp, sourceUnit, 7);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof VisibilityGroup;
	}
}
