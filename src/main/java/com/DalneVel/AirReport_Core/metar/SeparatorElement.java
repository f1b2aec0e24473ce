/*
 * Recognises and decodes forecast change and validity groups such as "FM121430", "TEMPO
 * 1012/1014", "BECMG", "PROB30" and bare periods like "1012/1118". It turns them into a type, a
 * probability and a validFrom/validTo pair. Once decoder.isDecoded() is true, bare digit groups
 * are no longer matched and parse reads no times. parse may consume further tokens from the shared
 * ReportToken, and parseTimes anchors times to the decoder's report time, setting one first if it
 * is null. describe renders the times in GMT or the default zone according to Settings.useUtc.
 */
package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SeparatorElement extends ReportElement {

	private int type;

	/**
	 * 0 means no probability was given; describe prints it only when positive.
	 */
	public int probability;

	public Date validFrom;

	public Date validTo;

	public SeparatorElement() {
		type = R.string.NULL;
		probability = 0;
		validFrom = null;
		validTo = null;
	}

	protected void setUnit(int unit) {
	}

	public int getUnit() {
		return -1;
	}

	public String getLabel(Context context) {
		return "Separator";
	}

	public ReportElement clone() {
		return new SeparatorElement();
	}

	public boolean matches(ReportToken token, ReportDecoder decoder) {
		if (!decoder.isDecoded()) {
			int p = token.indexOf('/', 0);
			if (p > -1) {
				// A slashed group must be a period like "1012/1118": nine chars with the slash at
				// offset 4.
				return token.length() == 9 && p == 4;
			}
			if (Character.isDigit(token.charAt(0))) {
				// A digit-leading group without a slash needs 4 or 6 chars, a first digit from 1
				// to 3 and a last char that is a digit, such as "1012" or "101218".
				return (token.length() == 4 || token.length() == 6)
						&& (token.charAt(0) >= '1' && token.charAt(0) <= '3')
						&& Character.isDigit(token.charAt(token.length() - 1));
			}
		}
		int code = typeOf(token);
		return (decoder.isDecoded() && code == R.string.FORECAST) ? false : code != R.string.NULL;
	}

	public String describe(Context context) {
		String validFormat = "dd HH:mm";
		final StringBuffer buf = new StringBuffer();
		final SimpleDateFormat df = new SimpleDateFormat(validFormat);
		if (Settings.useUtc) {
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
		} else {
			df.setTimeZone(TimeZone.getDefault());
		}
		if (probability > 0) {
			buf.append(probability);
			buf.append("% ");
			buf.append(context.getString(R.string.PROB));
			buf.append(" ");
		}
		// After a probability prefix the type text is lowercased, except for FORECAST.
		if (buf.length() > 0 && type != R.string.FORECAST) {
			buf.append(context.getString(type).toLowerCase());
		} else {
			buf.append(context.getString(type));
		}
		if ((validFrom != null) || (validTo != null)) {
			// TEMPO with an end time reads as BETWEEN ... AND, and other types read as FROM ...
			// TO; a FROM type prints its times with no connecting word.
			if (type != R.string.FROM) {
				buf.append(" ");
				if (type == R.string.TEMPO && validTo != null) {
					buf.append(context.getString(R.string.BETWEEN));
				} else {
					buf.append(context.getString(R.string.FROM));
				}
			}
			buf.append(" ");
			if (validFrom != null) {
				String dateString = df.format(validFrom);
				// The first two chars of "dd HH:mm" are the day, so "05 14:00" becomes "05th
				// 14:00".
				String dayPrefix = dateString.substring(0, 2);
				String dayFull = dayPrefix + ordinalSuffix(Integer.parseInt(dayPrefix))
						+ dateString.substring(2);
				buf.append(dayFull);
			}
			if (validTo != null) {
				buf.append(" ");
				if (type == R.string.TEMPO) {
					buf.append(context.getString(R.string.AND));
				} else {
					buf.append(context.getString(R.string.TO));
				}
				buf.append(" ");
				String dateString = df.format(validTo);
				String dayPrefix = dateString.substring(0, 2);
				String dayFull = dayPrefix + ordinalSuffix(Integer.parseInt(dayPrefix))
						+ dateString.substring(2);
				buf.append(dayFull);
			}
		}
		return buf.toString();
	}

	public void parse(ReportToken token, ReportDecoder decoder) {
		type = typeOf(token);
		if (type == R.string.PROB) {
			// The digits after "PROB" give the percent, so "PROB30" gives 30. The next token is
			// then parsed in its place, so "PROB30 TEMPO 1012/1014" ends with type TEMPO and
			// probability 30.
			probability = Integer.parseInt(token.substringFrom(4));
			type = R.string.NULL;
			token.nextElement();
			parse(token, decoder);
		} else if (!decoder.isDecoded()) {
			// A change word with no digits, such as "TEMPO", takes its times from the following
			// token. If that token doesn't start with a digit, it is stepped back so that other
			// elements can read it, and no times are set.
			if (firstDigitIndex(token) == -1 && type != R.string.FORECAST) {
				token.nextElement();
				if (!Character.isDigit(token.charAt(0))) {
					token.previousElement();
					return;
				}
			}
			parseTimes(token, decoder, type == R.string.FROM);
		}
	}

	public String getSummary(Context context) {
		return null;
	}

	public int[] getUnitOptions() {
		return new int[0];
	}

	private int typeOf(ReportToken code) {
		return Character.isDigit(code.charAt(0)) ? R.string.FORECAST : code
				.startsWith("FM") ? R.string.FROM : code.startsWith("TEMPO") ? R.string.TEMPO : code
				.startsWith("BRIEF") ? R.string.TEMPO : code.startsWith("INTER") ? R.string.INTERMITTENT : code
				.startsWith("OCCAS") ? R.string.INTERMITTENT : code.startsWith("RAPID") ? R.string.RAPID
				: code.startsWith("GRADU") ? R.string.GRADU : code.startsWith("BECMG") ? R.string.BECMG
						: code.startsWith("PROB") ? R.string.PROB : R.string.NULL;
	}

	private int firstDigitIndex(ReportToken code) {
		for (int i = 0; i < code.length(); i++) {
			if (Character.isDigit(code.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	private void parseTimes(ReportToken token, ReportDecoder decoder,
			boolean open) {
		Calendar cal = null;
		int firstDigit = firstDigitIndex(token);
		int remaining = token.length() - firstDigit;
		int day = -1;
		int hour = -1;
		int day2 = -1;
		int hour2 = -1;
		int mins = 0;
		cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The slashed form is read at fixed offsets: "1012/1014" gives day 10 hour 12 through day
		// 10 hour 14.
		if (token.indexOf('/', 0) > 0) {
			day = token.parseInt(0, 2);
			hour = token.parseInt(2, 4);
			day2 = token.parseInt(5, 7);
			hour2 = token.parseInt(7, 9);
		} else if (remaining == 6) {
			day = token.parseInt(firstDigit, firstDigit + 2);
			hour = token.parseInt(firstDigit + 2, firstDigit + 4);
			if (open) {
				mins = token.parseInt(firstDigit + 4, firstDigit + 6);
			} else {
				hour2 = token.parseInt(firstDigit + 4, firstDigit + 6);
			}
		} else if (remaining == 4) {
			hour = token.parseInt(firstDigit, firstDigit + 2);
			// A FROM group gives its start's hour and minutes, as "FM1430".
			if (open) {
				mins = token.parseInt(firstDigit + 2, firstDigit + 4);
			} else {
				hour2 = token.parseInt(firstDigit + 2, firstDigit + 4);
			}
		}
		if (decoder.getReportTime() == null) {
			// With no report time yet, the decoder sets one from the current clock, using the
			// group's day or 1.
			int day0 = day > -1 ? day : 1;
			decoder.setReportTimeMillis(day0, System.currentTimeMillis());
		}
		cal.setTimeInMillis(decoder.getReportTime().getTime());
		validFrom = resolveDate(cal, day, hour, mins);
		if (day2 > -1 || hour2 > -1) {
			// The end is resolved from validFrom, so an earlier day rolls into the next month.
			// Because Calendar is lenient by default, hour 24 in "1012/1024" becomes 00:00 on the
			// 11th.
			cal.setTimeInMillis(validFrom.getTime());
			validTo = resolveDate(cal, day2, hour2, 0);
		}
	}

	/**
	 * A day earlier than the calendar's day falls in the next month: on the 30th, day 1 gives the
	 * 1st of the next month. With no
	 * day, an hour earlier than the current hour moves to the next day, so at 20:00 hour 2 gives
	 * 02:00 tomorrow. Seconds are zeroed but milliseconds are kept.
	 */
	public Date resolveDate(Calendar cal, int day, int hour, int mins) {
		cal.set(Calendar.MINUTE, mins);
		cal.set(Calendar.SECOND, 0);
		if (day > -1) {
			if (day < cal.get(Calendar.DAY_OF_MONTH)) {
				cal.add(Calendar.MONTH, 1);
			}
			cal.set(Calendar.DAY_OF_MONTH, day);
			if (hour > -1) {
				cal.set(Calendar.HOUR_OF_DAY, hour);
			}
		} else if (hour > -1) {
			if (hour < cal.get(Calendar.HOUR_OF_DAY)) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			cal.set(Calendar.HOUR_OF_DAY, hour);
		}
		return cal.getTime();
	}

	private String ordinalSuffix(int day) {
		// Days 10 to 20 take "th"; otherwise the last digit decides, so 21 gives "st", 22 gives
		// "nd" and 23 gives "rd".
		return (((day > 9) && (day < 21)) ? "th" : (day % 10 == 1) ? "st"
				: (day % 10 == 2) ? "nd" : (day % 10 == 3) ? "rd" : "th");
	}

	public Date getValidTo() {
		return validTo;
	}
}
