package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

/**
 * Base class for elements in TAF and METAR reports.
 */
public
abstract class ReportElement {

  /**
   * u is an index into the unit tables of UnitFormatter.
   */
  protected abstract void setUnit(int u);

  public abstract int getUnit();

  public abstract ReportElement clone();

  public abstract String getLabel(Context context);

  public abstract boolean matches(ReportToken token, ReportDecoder decoder);

  public abstract String describe(Context context);

  public abstract String getSummary(Context context);

  public abstract void parse(ReportToken token, ReportDecoder decoder);

  /**
   * Unit indexes offered for this element; an empty array means no unit choice.
   */
  public abstract int[] getUnitOptions();

  /**
   * Settings key under which the selected unit of this element is stored.
   */
  public String getPreferenceKey(Context context) {
    return "UNIT_" + getClass().getSimpleName();
  }

  public int getPreferenceValue() {
    return getUnit();
  }

}
