/*
 * Decodes wind tokens into direction, speed, gust and speed unit, and decodes a separate variation
 * token into a from-to range. Fields left at -1 mean the item was not reported. A token starting
 * with 'V' sets direction to 361, which describe and getSummary treat as variable. A variation
 * token only sets varyFrom and varyTo, so it can be parsed into the same instance after the main
 * wind token and both show together. Speeds are formatted from speedUnit into the static unit, so
 * setUnit affects every WindGroup, including the one held by WindShearGroup.
 */
package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

public class WindGroup extends ReportElement {

	private int speedUnit = 0;
	private int speed = -1;
	private int direction = -1;
	private int varyFrom = -1;
	private int varyTo = -1;
	private int gust = -1;
	private int variant = 0;
	private static final int[] unitOptions = new int[] { 1, 2, 0, 3 };
	private static final ReportToken windUnits = new ReportToken("KT MPS KMH");
	private static int unit = 1;

	/**
	 * Maps degrees onto sixteen compass points, with both 0 to 10 and 350 to 360 giving N. Values
	 * outside 0 to 360, such as 361 or -1, give Variable.
	 */
	private static String directionName(int degrees) {
		if (degrees >= 0 && degrees <= 10) {
			return "N";
		} else if (degrees >= 11 && degrees <= 34) {
			return "NNE";
		} else if (degrees >= 35 && degrees <= 55) {
			return "NE";
		} else if (degrees >= 56 && degrees <= 79) {
			return "ENE";
		} else if (degrees >= 80 && degrees <= 100) {
			return "E";
		} else if (degrees >= 101 && degrees <= 124) {
			return "ESE";
		} else if (degrees >= 125 && degrees <= 145) {
			return "SE";
		} else if (degrees >= 146 && degrees <= 169) {
			return "SSE";
		} else if (degrees >= 170 && degrees <= 190) {
			return "S";
		} else if (degrees >= 191 && degrees <= 214) {
			return "SSW";
		} else if (degrees >= 215 && degrees <= 235) {
			return "SW";
		} else if (degrees >= 236 && degrees <= 259) {
			return "WSW";
		} else if (degrees >= 260 && degrees <= 280) {
			return "W";
		} else if (degrees >= 281 && degrees <= 304) {
			return "WNW";
		} else if (degrees >= 305 && degrees <= 325) {
			return "NW";
		} else if (degrees >= 326 && degrees <= 349) {
			return "NNW";
		} else if (degrees >= 350 && degrees <= 360) {
			return "N";
		} else {
			return "Variable";
		}
	}

	@Override
	public ReportElement clone() {
		return new WindGroup();
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.WIND);
	}

	@Override
	protected void setUnit(int newUnit) {
		unit = newUnit;
	}

	@Override
	public boolean matches(ReportToken token, ReportDecoder decoder) {

		if (token.length() < 5) {
			return false;
		} else if (token.length() == 7 && token.charAt(3) == 'V'
				&& Character.isDigit(token.charAt(0))) {
			return true;
		} else if (Character.isDigit(token.charAt(0)) || token.charAt(0) == 'V') {
			// Otherwise the token's tail from length()-2 must be found in windUnits.
			return (windUnits.indexOf(token.tail(token.length() - 2), 0) > -1);
		} else
			return false;
	}

	@Override
	public int getUnit() {
		return unit;
	}

	@Override
	public String describe(Context context) {
		StringBuffer sb = new StringBuffer();

		// Both fields are ints, so this is true only when speed and direction are each 0 or
		// negative, as for "00000KT".
		if (speed < 0.01 && direction < 0.01) {
			sb.append(context.getString(R.string.CALM));
		} else if (direction == 361) {
			sb.append(context.getString(R.string.VARIES));
		} else {
			sb.append(context.getString(R.string.FROM));
			sb.append(" ");

			String name = directionName(direction);
			sb.append(name);
			sb.append(" (");
			sb.append(direction);
			sb.append("°)");
		}

		if (varyFrom != -1) {
			sb.append(" ");
			sb.append(context.getString(R.string.VARIES));
			sb.append(" ");
			sb.append(context.getString(R.string.FROM));
			sb.append(" ");
			sb.append(varyFrom);
			sb.append("° ");
			sb.append(context.getString(R.string.TO));
			sb.append(" ");
			sb.append(varyTo);
			sb.append("°");
		}

		if (speed > 0 || gust > -1) {
			sb.append(" ");
			sb.append(context.getString(R.string.AT));
			sb.append(" ");
			UnitFormatter.format(sb, speed, speedUnit, unit, 2);

			if (gust > -1) {
				sb.append(", ");
				sb.append(context.getString(R.string.GUSTINGTO));
				sb.append(" ");
				UnitFormatter.format(sb, gust, speedUnit, unit, 2);
			}
		}

		return sb.toString();
	}

	@Override
	public void parse(ReportToken token, ReportDecoder decoder) {
		// In the variation form, "250V300" sets varyFrom to 250 and varyTo to 300 and leaves the
		// other fields alone.
		if (token.charAt(3) == 'V') {
			varyFrom = token.parseInt(0, 3);
			varyTo = token.parseInt(4, token.length());
		} else {
			if (token.charAt(0) == 'V') {
				direction = 361;
			} else {
				direction = token.parseInt(0, 3);
			}
			// A digit at index 5 means a three-digit speed, so "270105KT" gives 105 while
			// "27015G25KT" gives 15.
			if (Character.isDigit(token.charAt(5))) {
				speed = token.parseInt(3, 6);
			} else {
				speed = token.parseInt(3, 5);
			}

			// Walks back from the end to the last digit. In "27015G25KT" gustStart is 7, so the
			// gust is parsed from 6 to 8 and gives 25.
			int gustStart = token.length() - 1;
			while (true) {
				if (Character.isDigit(token.charAt(gustStart))) {
					break;
				}
				gustStart--;
			}

			if (token.charAt(5) == 'G') {
				gust = token.parseInt(6, gustStart + 1);
			} else {
				gust = -1;
			}

			if (token.contains("KMH")) {
				speedUnit = 3;
			} else if (token.contains("MPH")) {
				speedUnit = 2;
			} else if (token.contains("MPS")) {
				speedUnit = 0;
			} else {
				// A token containing none of these texts, such as one ending in KT, gets speedUnit
				// 1.
				speedUnit = 1;
			}
		}
	}

	@Override
	public String getSummary(Context context) {
		// Unlike describe, this treats the wind as calm only when both values are exactly 0.
		if (direction == 0 && speed == 0) {
			return context.getString(R.string.CALM);
		}
		StringBuffer sb = new StringBuffer();
		if (direction == 361 || varyFrom != -1) {
			sb.append(context.getString(R.string.VARIES));
			sb.append(" ");
		} else {
			sb.append(Integer.toString(direction));
			sb.append("° ");
		}
		if (gust == -1) {
			UnitFormatter.format(sb, speed, speedUnit, unit,
					1);
		} else {
			// When there is a gust, the speed and the gust are joined by " - ".
			UnitFormatter.format(sb, speed, speedUnit, unit,
					0);
			sb.append(" - ");
			UnitFormatter.format(sb, gust, speedUnit, unit,
					1);
		}

		return sb.toString();
	}

	@Override
	public int[] getUnitOptions() {
		return unitOptions;
	}

	public int getVariant() {
		return variant;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WindGroup;
	}
}
