/*
 * Keeps raw runway-state tokens in the order parse receives them, and describe turns each one into
 * a line of text. matches accepts nothing until the decoder reports isDecoded. After that it
 * accepts SNOCLO, anything containing CLRD, a token that opens with more than six digit or slash
 * characters, or an 'R' token with more than four such characters after its slash. That last test
 * is the counterpart of RunwayVisualRangeGroup's fewer-than-five test. From a state offset,
 * describe reads the deposit, the extent and a two-digit depth, and it always takes braking from
 * the last two characters.
 */
package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RunwayConditionGroup is used to display the state of the runway.
 * 
 */
public class RunwayConditionGroup extends ReportElement {

	/**
	 * Grows by one string per parse and is not cleared in this class, so describe reports every
	 * entry parsed so far.
	 */
	List entries = new ArrayList();
	
	private static final ReportToken clrdToken = new ReportToken("CLRD");
	private int errorCount = 0;


	/**
	 * Indexed by the deposit digit 0 to 9, and the eleventh entry is used for '/'.
	 */
	private static final int conditionStrings[] = new int[] { R.string.CLRDRY,
			R.string.DAMP, R.string.WET, R.string.RIME, R.string.DRYSNOW,
			R.string.WETSNOW, R.string.SLUSH, R.string.ICE, R.string.COMPSNOW,
			R.string.RUTS, R.string.SLASH };

	/**
	 * A character that is neither a digit nor '/' makes Character.digit return -1, so the array
	 * access throws and describe catches the exception.
	 */
	private static final int coveringResource(char ch) {
		if (ch == '/') {
			return conditionStrings[conditionStrings.length - 1];
		}
		return conditionStrings[Character.digit(ch, 10)];
	}

	/**
	 * Counts consecutive digit or '/' characters from startIndex, so "88290195" counted from 0
	 * gives 8.
	 */
	public static final int countStatusChars(ReportToken token, int startIndex) {
		int i = startIndex;
		while (i < token.length()) {
			if (!Character.isDigit(token.charAt(i)) && token.charAt(i) != '/') {
				return i - startIndex;
			}
			i++;
		}
		return token.length() - startIndex;
	}

	private static final int extentResource(char ch) {
		switch (ch) {
		case '1':
			return R.string.EXTENT1;
		case '2':
			return R.string.EXTENT2;
		case '5':
			return R.string.EXTENT5;
		case '9':
			return R.string.EXTENT9;
		default:
			return R.string.NULL;
		}
	}

	/**
	 * Codes 91 to 95 have their own text, and every other value that reaches here gives BRKU.
	 */
	private static final int brakingResource(int value) {
		switch (value) {
		case 91:
			return R.string.BRKP;
		case 92:
			return R.string.BRKMP;
		case 93:
			return R.string.BRKM;
		case 94:
			return R.string.BRKMG;
		case 95:
			return R.string.BRKG;
		default:
			return R.string.BRKU;
		}
	}

	@Override
	public ReportElement clone() {
		return new RunwayConditionGroup();
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.RWYSTATUS);
	}

	@Override
	protected void setUnit(int unit) {
	}

	@Override
	public boolean matches(ReportToken token, ReportDecoder decoder) {

		if (!decoder.isDecoded()) {
			return false;
		} else if (token.startsWith("SNOCLO") || token.indexOf(clrdToken, 0) > -1) {
			return true;
		} else if (countStatusChars(token, 0) > 6) {
			return true;
		} else {
			int index = token.indexOf('/', 0);
			// For "R24/451293" the slash is at 3 and six status characters follow, so this
			// matches. "R24/1200" has only four and is left to RunwayVisualRangeGroup.
			if (token.charAt(0) == 'R' && index > -1
					&& (countStatusChars(token, index + 1) > 4)) {
				return true;
			}
			return false;
		}
	}

	@Override
	public int getUnit() {
		return -1;
	}

	@Override
	public String describe(Context context) {
		StringBuffer sb = new StringBuffer();

		for (Iterator i = entries.iterator(); i.hasNext();) {
			String str = (String) i.next();

			try {
				if (sb.length() > 0) {
					sb.append("\n");
				}

				// In the plain digit form the first two characters name the runway, so the state
				// starts at index 2.
				int runwayOffset = 2;

				if (str.equalsIgnoreCase("SNOCLO")) {
					sb.append(context.getString(R.string.ALLRUNWAYS));
					sb.append(" ");
					sb.append(context.getString(R.string.SNOCLO));
					continue;
				} else if (str.charAt(0) == 'R') {
					// index is the offset just past the slash, and the runway designator lies
					// between 'R' and the slash.
					int index = str.indexOf('/') + 1;
					runwayOffset = index;
					sb.append(context.getString(R.string.RUNWAY));
					sb.append(" ");
					sb.append(str.subSequence(1, index - 1));
				} else {

					// A value of 74 gives runway 24R, while 88 and 99 are special codes that are
					// checked first.
					int name = Integer.parseInt(str.substring(0, 2));

					if (name == 99) {
						sb.append(context.getString(R.string.REPEATMESSAGE));
					} else if (name == 88) {
						sb.append(context.getString(R.string.ALLRUNWAYS));
					} else if (name > 50) {
						// numbers above 50 denote the right-hand parallel runway
						sb.append(context.getString(R.string.RUNWAY));
						sb.append(" ");
						sb.append(name - 50);
						sb.append('R');
					} else {
						sb.append(context.getString(R.string.RUNWAY));
						sb.append(" ");
						sb.append(name);
					}
				}

				sb.append(" - ");

				int idx = runwayOffset;

				if (str.charAt(idx) == 'C') {
					sb.append(context.getString(R.string.CLRD));
				} else {

					// For "24451293" this reads deposit '4', then extent '5' at idx+1, then depth
					// "12" at idx+2 to idx+3, which gives 12mm. Braking 93 is read from the end.
					sb.append(context.getString(coveringResource(str.charAt(idx))));

					if (str.charAt(idx + 1) != '/') {
						sb.append(" ");
						sb.append(context.getString(R.string.COVERING));
						sb.append(" ");
						sb.append(context.getString(extentResource(str
								.charAt(idx + 1))));
					}

					if (str.charAt(idx + 2) != '/') {
						sb.append(". ");
						int depth = Integer.parseInt(str.substring(idx + 2,
								idx + 4));

						sb.append(context.getString(R.string.DEPTHOF));
						sb.append(" ");
						// 00 stands for less than 1 mm.
						if (depth == 0) {
							sb.append(context.getString(R.string.LT) + " " + context.getString(R.string.THAN) + " 1mm");
						} else if (depth > 0 && depth < 91) {
							sb.append(depth + "mm");
						} else if (depth <= 97) {
							// Codes 92 to 97 count up from 10 cm in steps of 5 cm, so 92 gives
							// 10cm and 95 gives 25cm.
							sb.append((depth - 92) * 5 + 10);
							sb.append("cm");
						} else if (depth == 98) {
							sb.append("40cm " + context.getString(R.string.ORMORE));
						} else if (depth == 99) {
							sb.append(context.getString(R.string.NOT_STATED));
						}
					}
				}

				// Braking is always the last two characters, whatever the runway offset. A value
				// up to 90 is printed as a coefficient, so 45 gives "0.45" and 05 gives "0.05".
				idx = str.length();

				if (str.charAt(idx - 2) != '/') {
					sb.append(". ");
					int braking = Integer.parseInt(str.substring(idx - 2, idx));

					if (braking > 90) {
						sb.append(context.getString(brakingResource(braking)));
					} else {
						sb.append(context.getString(R.string.BREAKING));
						sb.append(" 0." + (braking < 10 ? "0" : "") + braking);
					}
				}

			} catch (Exception e) {
				// An entry that throws increments errorCount, and the loop moves on to the next
				// entry.
				errorCount++;
			}
		}

		return sb.toString();
	}

	@Override
	public void parse(ReportToken token, ReportDecoder decoder) {
		// Stores the token text unchanged, and all decoding happens later in describe.
		entries.add(token.toString());
	}

	@Override
	public String getSummary(Context context) {
		return null;
	}

	@Override
	public int[] getUnitOptions() {
		return new int[] {};
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RunwayConditionGroup;
	}
}
