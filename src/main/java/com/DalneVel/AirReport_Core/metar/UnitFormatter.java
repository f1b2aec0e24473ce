/*
 * Converts weather values between unit codes 0 to 11 and writes them with their suffix. format
 * runs convert and may move a metre result to kilometres. appendNumber then rounds to the target's
 * precision, and a suffix table adds the label; all of these index the same parallel tables. The
 * DecimalFormat and FieldPosition are shared static state, reset on each call.
 */
package com.DalneVel.AirReport_Core.metar;

import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * Provides conversion between units and formats values according to unit label.
 */
public class UnitFormatter {
	/**
	 * unitNames, factors, the suffix tables and precisions are parallel arrays indexed by the same
	 * unit code, so order and length must match.
	 */
	private static final String[] unitNames = {
			"MPS",
			"KT",
			"MPH",
			"KMH",
			"METRES/KILOMETERS",
			"METRES/KILOMETERS",
			"FEET/MILES",
			"FEET/MILES",
			"CELSIUS",
			"FAHRENHEIT",
			"HECTOPASCALS",
			"INCHES OF MERCURY"};
	
	/**
	 * Multiplying by factors[from] gives the base unit (m/s, metres or hPa), and dividing by
	 * factors[to] leaves it. For example, 29.92 inHg × 33.8639 is about 1013 hPa.
	 */
	private static final double[] factors = { 1.0, 0.5, 0.447, 0.27, 1.0, 1000.0, 0.3048, 1609.34, 1.0, 1.0, 1.0,
			33.8639};

	private static final String[] shortSuffixes = {"m/s", "kt", "mph", "kph", "m", "km", "ft", " miles",
			"°C", "°F", " hPa", " inHg"};

	private static final String[] longSuffixes = {" m/s", " knots", " mph", " kph", " metres","km", " feet",
			" miles", "°C", "°F", " hPa", " inHg"};

	/**
	 * Decimal places per unit: two for miles and inches of mercury, none elsewhere, so 1013 hPa
	 * shown in inHg is 29.91.
	 */
	private static final int[] precisions =
		 {0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 2};

	/**
	 * The # pattern drops trailing zeros, so 10 miles at two places prints 10, not 10.00.
	 */
	private static final DecimalFormat formatter = new DecimalFormat("#.########");
	
	private static final FieldPosition position = new FieldPosition(DecimalFormat.FRACTION_FIELD);
	
	/**
	 * Temperature is not a plain scale, so unit 8 (CELSIUS) and unit 9 (FAHRENHEIT) convert by
	 * formula, assuming the other side is the other temperature unit. For example, 20 gives 68.
	 */
	public static double convert(double value, int from, int to) {
		if (from == to) {
			return value;
		} else if (from == 8){
			return (value / 5) * 9 + 32;
		} else if (from == 9) {
			return ((value - 32) / 9) * 5;
		} else {
			return value * factors[from] * (1 / factors[to]);
		}
	}

	public static String format(StringBuffer buffer, double value, int from, int to, int context) {
		value = convert(value,from,to);
		// Large metre values are shown in kilometres
		if (to == 4 && value >= 9999.0) {
			// For example, 10 miles gives 16093.4 m, which becomes 16.0934 km and prints as 16.
			to = 5;
			value = convert(value, 4, 5);
		}
		appendNumber(buffer, value, precisions[to]);
		// Context 1 appends the short suffix, context 2 the long one, and any other value appends
		// none.
		if (context == 1) {
			buffer.append(shortSuffixes[to]);
		} else if (context == 2) {
			buffer.append(longSuffixes[to]);
		}
		// The whole buffer is returned, so any text already in it comes first; the caller owns the
		// buffer.
		return buffer.toString();
	}

	public static String format(StringBuffer buf, int value, int from, int to,
			int context) {
		return format(buf, (double) value, from, to, context);
	}

	private static void appendNumber(StringBuffer buffer, double value, int places) {
		formatter.setMaximumFractionDigits(places);
		// With no decimal places the value is rounded half up first, so 2.5 shows as 3.
		if (places == 0) {
			value = Math.round(value);
		}
		formatter.format(value, buffer, position);		
	}
	
	/**
	 * Codes 4 and 5 share a name, and a code outside 0 to 11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String[] labelsFor(int[] units) {
		String[] labels = new String[units.length];
		for (int x = 0; x < labels.length; x++) {
			labels[x] = unitNames[units[x]];
		}
		return labels;
	}
}
