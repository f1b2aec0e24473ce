/*
 * Recognises and decodes the temperature/dew-point group of a report, such as "12/08" or
 * "M05/M10", where a leading M marks a negative value. matches screens the token's shape, and
 * parse fills temperature and dewPoint along with their presence flags. describe and getSummary
 * format the values through UnitFormatter, and describe also adds a relative-humidity estimate.
 * The display unit is static and shared by all instances.
 */
package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

public class PrecipElement extends ReportElement {
  private static int unit = 8;

  private static final int[] unitOptions = {9, 8};

  private int sourceUnit = 8;

  private int temperature = 0;

  private boolean hasTemperature = false;

  private int dewPoint = 0;

  private boolean hasDewPoint = false;

  @SuppressWarnings("unused")
  private int errorFlag = 0;

  protected void setUnit(int u) {
    unit = u;
  }

  public int getUnit() {
    return unit;
  }

  public String getLabel(Context context) {
    return context.getString(R.string.TEMP);
  }

  public int[] getUnitOptions() {
    return unitOptions;
  }

  public ReportElement clone() {
    return new PrecipElement();
  }

  public boolean matches(ReportToken token, ReportDecoder decoder) {
    int slashPos = token.indexOf('/', 0);
    // The slash must sit at offset 2 or 3 with at most three characters after it, so "M05/M10" (7
    // chars, slash at 3) fits.
    if (slashPos == -1 || token.length() > 7) return false;
    if (slashPos > 3 || slashPos < 2 || token.length() - slashPos > 4) return false;
    if (token.endsWith(new ReportToken("SM"))) return false;
    if (slashPos < token.length() - 1 && token.indexOf('/', slashPos + 1) != -1) return false;
    boolean leftSide =
        (Character.isDigit(token.charAt(0)) || token.charAt(0) == 'M' || token.charAt(0) == 'X')
            && (Character.isDigit(token.charAt(1)) || token.charAt(1) == 'X');
    // An empty right side, as in "12/", is accepted.
    boolean rightSide =
        true;
    if (slashPos < token.length() - 1) {
      rightSide =
          Character.isDigit(token.charAt(slashPos + 1))
              || token.charAt(slashPos + 1) == 'M'
              || token.charAt(slashPos + 1) == 'X';
    }

    return leftSide && rightSide;
  }

  public String describe(Context context) {
    StringBuffer buf = new StringBuffer();
    if (errorFlag == 0) {
      if (hasTemperature) {
        UnitFormatter.format(buf, temperature, sourceUnit, unit, 1);
      }
      if (hasTemperature && hasDewPoint) {
        buf.append(", ");
      }
      if (hasDewPoint) {
        buf.append(context.getString(R.string.DEW));
        buf.append(" ");
        UnitFormatter.format(buf, dewPoint, sourceUnit, unit, 1);
      }
      if (hasTemperature && hasDewPoint) {
        buf.append(", RH ");
        buf.append(relativeHumidity());
        buf.append("%");
      }
      return buf.toString();
    } else {
      return "Error";
    }
  }

  public void parse(ReportToken token, ReportDecoder decoder) {

    int p = token.indexOf('/', 0);
    if (p > 0) {
      // A leading M is skipped for parsing and the value negated afterwards: "M05" gives -5.
      int offset = token.charAt(0) == 'M' ? 1 : 0;
      temperature = token.parseInt(offset, p);
      temperature = offset > 0 ? -temperature : temperature;
      hasTemperature = true;
    }

    if (p < token.length() - 1) {
      // An X dew point leaves hasDewPoint false.
      if (token.charAt(p + 1) == 'X') {
        return;
      }
      int offset = token.charAt(p + 1) == 'M' ? p + 2 : p + 1;
      dewPoint = token.parseInt(offset, token.length());
      // ++p moves p onto the first dew-point character to test it for M; for "M05/M10", p goes
      // from 3 to 4 and the result is -10.
      dewPoint = token.charAt(++p) == 'M' ? -dewPoint : dewPoint;
      hasDewPoint = true;
    }
  }

  public String getSummary(Context context) {
	  StringBuffer buf = new StringBuffer();
    if (errorFlag >= 2) {
      return "";
    }
    if (hasTemperature) {
      UnitFormatter.format(buf, temperature, sourceUnit, unit, 1);
    } else {
      // Missing values show as "--", so "12/" summarises as the temperature followed by " / --".
      buf.append("--");
    }
    buf.append(" / ");
    if (hasDewPoint) {
      UnitFormatter.format(buf, dewPoint, sourceUnit, unit, 1);
    } else {
      buf.append("--");
    }
    return buf.toString();
  }

  // Approximate relative humidity in percent from temperature and dew point
  public int relativeHumidity() {
    // Works on the raw values in sourceUnit, not the display unit. For temperature 20 and dew
    // point 10 the ratio is 120/130 ≈ 0.923, whose eighth power ≈ 0.527 rounds to 53. Equal values
    // give exactly 100.
    return (int)
        Math.floor(
            Math.pow((112 - 0.1 * temperature + dewPoint) / (112 + 0.9 * temperature), 8) * 100
                + 0.5);
  }

  public boolean equals(Object v) {
    return v instanceof PrecipElement;
  }
}
