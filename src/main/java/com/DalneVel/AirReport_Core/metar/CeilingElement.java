/*
 * Recognises and decodes cloud-layer groups such as "BKN030CB", "VV002" or "CAVOK" and renders
 * them as text. matches decides whether a token is a cloud group. Each parse call then appends one
 * layer of three int slots to codes, and describe, getSummary and ceilingHeight read those slots
 * back. The display unit is static, so setUnit changes it for every instance. Heights stay in
 * sourceUnit, and UnitFormatter converts them when they are formatted.
 */
package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

public class CeilingElement extends ReportElement {
	/**
	 * Room for six layers of three slots each: cover resource, height, cloud-type resource; count
	 * is the number of slots filled so far.
	 */
	private final int[] codes;

	private int count;

	private int sourceUnit;

	public int errorCount;

	private static int unit = 6;

	private static final int[] unitOptions = { 6, 4 };

	public CeilingElement() {
		codes = new int[18];
		count = 0;
		sourceUnit = 6;
		errorCount = 0;
	}

	/**
	 * Unknown codes give R.string.NULL, which matches uses to reject a token.
	 */
	public static int cloudCode(String code) {
		return code.equals("SKC") ? R.string.SKC
				: code.equals("NSC") ? R.string.NSC : code.equals("NCD") ? R.string.NCD : code
						.equals("CLR") ? R.string.CLR : code.equals("FEW") ? R.string.FEW : code
						.equals("SCT") ? R.string.SCT : code.equals("BKN") ? R.string.BKN : code
						.equals("OVC") ? R.string.OVC : code.equals("VV") ? R.string.VV : R.string.NULL;
	}

	/**
	 * Only the token's last character counts: "BKN030CB" gives CB and "SCT025TCU" gives TCU.
	 */
	public static int typeOf(ReportToken code) {
		return code.lastCharIs('U') ? R.string.TCU : code.lastCharIs('B') ? R.string.CB : R.string.NULL;
	}

	protected void setUnit(int v) {
		unit = v;
	}

	public int getUnit() {
		return unit;
	}

	public String getLabel(Context context) {
		return context.getString(R.string.CLOUD);
	}

	public ReportElement clone() {
		return new CeilingElement();
	}

	public int[] getUnitOptions() {
		return unitOptions;
	}

	public boolean matches(ReportToken token, ReportDecoder decoder) {
		try {
			if ((token.length() >= 3) && !Character.isDigit(token.charAt(0))) {
				if (token.startsWith("CAVOK"))
					return true;
				if (token.charAt(0) == 'V' && token.charAt(1) == 'V'
						&& Character.isDigit(token.charAt(2)))
					return true;
				else if (cloudCode(token.substring(0, 3)) != R.string.NULL) {
					return true;
				}
			}
		} catch (Exception ex) {
			return false;
		}
		return false;
	}

	public String describe(Context context) {
		final StringBuffer buf = new StringBuffer();
		for (int i = 0; i < count; i += 3) {
			if (i > 0)
				buf.append("\n");
			if (codes[i + 0] != R.string.NULL) {
				buf.append(context.getString(codes[i + 0]));
				buf.append(" ");
			}
			if (codes[i + 1] != R.string.NULL) {
				// Vertical visibility reads as a bare height, without the "at" word.
				if (codes[i + 0] != R.string.VV) {
					buf.append(context.getString(R.string.AT));
					buf.append(" ");
				}
				UnitFormatter.format(buf, codes[i + 1], sourceUnit, unit,
						1);
			}
			if (codes[i + 2] != R.string.NULL && codes[i + 2] != 0) {
				buf.append(" (" + context.getString(codes[i + 2]) + ")");
			}
		}
		return buf.toString();
	}

	// Each layer takes three slots: cover code, height, cloud type
	public void parse(ReportToken token, ReportDecoder decoder) {
		if (token.startsWith("CAVOK")) {
			codes[0] = R.string.CAVOK;
			codes[1] = R.string.NULL;
			codes[2] = R.string.NULL;
			count = 3;
		} else {
			// VV is two letters and the other covers are three, so the height digits start at
			// offset 2 or 3.
			final int start = token.charAt(0) == 'V' ? 2 : 3;
			codes[count++] = cloudCode(token.substring(0, start));
			// Three height digits are scaled by 100: "BKN030" stores 3000 and "VV002" stores 200,
			// while "SKC" has no digits and stores NULL.
			codes[count++] = start + 3 <= token.length() ? token.parseInt(
					start, Math.min(start + 3, token.length())) * 100 : R.string.NULL;
			codes[count++] = typeOf(token);
		}
	}

	public String getSummary(Context context) {
		if (codes[0] == R.string.NULL) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		if (codes[0] == R.string.VV) {
			buf.append(context.getString(codes[0]));
			buf.append(" ");
			UnitFormatter.format(buf, codes[1], sourceUnit, unit,
					1);
		} else {
			buf.append(context.getString(codes[0]));
			if (codes[1] != R.string.NULL) {
				buf.append(" ");
				buf.append(context.getString(R.string.AT));
				buf.append(" ");
				UnitFormatter.format(buf, codes[1], sourceUnit, unit,
						1);
			}
		}
		return buf.toString();
	}

	public boolean isCavok() {
		return codes[0] == R.string.CAVOK;
	}

	// Height of the first broken, overcast or vertical visibility layer; 90000 if none
	public int ceilingHeight() {
		int i;
		int c;
		for (i = 0; i < count; i += 3) {
			c = codes[i + 0];
			if (c == R.string.BKN || c == R.string.OVC || c == R.string.VV)
				break;
		}
		// The loop reaches count only when no layer qualifies: FEW020 SCT040 gives 90000, and
		// FEW020 BKN040 gives 4000.
		if (i == count)
			return 90000;
		else
			return codes[i + 1];
	}

	/**
	 * Compares by class alone, so any two instances are equal.
	 */
	public boolean equals(Object v) {
		return v instanceof CeilingElement;
	}
}
