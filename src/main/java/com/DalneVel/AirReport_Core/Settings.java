/*
 * Holds app-wide settings in static fields and moves them to and from StationDatabase.
 * loadSettings must run first: it sets proVersion, and on the first run it copies values from the
 * legacy SharedPreferences into the database through saveSettings before setting the moved-over
 * flag. Unit choices and FRI thresholds are pushed into ReportDecoder rather than kept here.
 */
package com.DalneVel.AirReport_Core;

import android.content.Context;
import android.content.SharedPreferences;

import com.DalneVel.AirReport_Core.metar.ReportDecoder;
import com.DalneVel.AirReport_Core.metar.ReportElement;

public class Settings {
	/**
	 * Stays null until setStation is called.
	 */
	private static Station station = null;
	
	/**
	 * proVersion and hasLegacyData are set while loading and are never written by saveSettings.
	 */
	public static boolean proVersion = false, hasLegacyData = false; 
	public static boolean decoded = true, useUtc = true, autoUpdate = true, enabledFlag = true, sortInstructions= true, searchInstructions= true, friDefaults=true;
	public static boolean unusedFlag = false, nameFirst = true;
	
	public static Station getStation(){
		return station;
	}

	public static void saveSettings(Context context){
		StationDatabase prefs = StationDatabase.getInstance(context);

		// Each decoder element stores its current unit under its own key, which loadSettings reads
		// back.
		for (ReportElement element : ReportDecoder.elements){
			prefs.setInt(element.getPreferenceKey(context), element.getPreferenceValue());
		}
		
		StringBuffer fri = new StringBuffer();
		// Thresholds are joined with commas and no trailing comma, e.g. {2,5,8} becomes "2,5,8".
		for (int i=0;i<ReportDecoder.getThresholds().length;i++){
			fri.append(ReportDecoder.getThresholds()[i]);
			if (i!=ReportDecoder.getThresholds().length-1) fri.append(',');
		}
		prefs.setParameter("FRI_RULES", fri.toString());
		
		prefs.setBoolean("DECODED", decoded);
		prefs.setBoolean("USE_UTC", useUtc);
		prefs.setBoolean("AUTO_UPDATE", autoUpdate);
		prefs.setBoolean("SORT_INSTRUCTIONS", sortInstructions);
		prefs.setBoolean("SEARCH_INSTRUCTIONS", searchInstructions);
		prefs.setBoolean("FRI_DEFAULTS", friDefaults);		
		prefs.setBoolean("NAME_FIRST", nameFirst);
	}
	
	public static void loadSettings(Context context, boolean beta) {
		// proVersion has to be set before the defaults below, which depend on it.
		proVersion = beta;
		autoUpdate = proVersion;
		
		StationDatabase prefs = StationDatabase.getInstance(context);
		// Until DONE_DB_MOVEOVER reads true, values come from the legacy SharedPreferences and are
		// written to the database, once. After that they come from the database.
		boolean movedOver = prefs.getBoolean("DONE_DB_MOVEOVER", false);
		if (!movedOver){
			loadLegacySettings(context, beta);
			saveSettings(context);
			prefs.setBoolean("DONE_DB_MOVEOVER", true);
		} else {
			for (int i=0;i<ReportDecoder.elements.length;i++){
				// -1 marks a missing key, so the decoder keeps its current unit.
				int val = prefs.getInt(ReportDecoder.elements[i].getPreferenceKey(context), -1);
				if (val > -1) ReportDecoder.setElementUnit(i, val);
			}
			if (prefs.getString("FRI_RULES", null) != null) {
				// Splits the string saveSettings wrote; a piece that isn't an integer throws
				// NumberFormatException out of loadSettings.
				String[] thresholds = prefs.getString("FRI_RULES", null).split(",");
				int[] fri = new int[thresholds.length];
				for (int i=0;i<fri.length;i++){
					fri[i] = Integer.parseInt(thresholds[i]);
				}
				ReportDecoder.setThresholds(fri, true);
			}
			
			decoded = prefs.getBoolean("DECODED", decoded);
			useUtc = prefs.getBoolean("USE_UTC", useUtc);
			sortInstructions = prefs.getBoolean("SORT_INSTRUCTIONS", sortInstructions);
			searchInstructions = prefs.getBoolean("SEARCH_INSTRUCTIONS", searchInstructions);
			// With no stored value, autoUpdate falls back to true only for pro, and friDefaults is
			// forced to false for pro.
			autoUpdate = prefs.getBoolean("AUTO_UPDATE", autoUpdate && proVersion);
			friDefaults = prefs.getBoolean("FRI_DEFAULTS", friDefaults && !proVersion);
			nameFirst = prefs.getBoolean("NAME_FIRST", true);
			// True only when not pro and the stored CREATION_VERSION is above 6; a missing value
			// reads as -1.
			hasLegacyData = !proVersion && StationDatabase.getInstance(context).getInt("CREATION_VERSION", -1) > 6;
		}
	}

	public static void setStation(Station station) {
		Settings.station = station;
	}

	/**
	 * Reads any boolean straight from the database, without touching the static fields.
	 */
	public static boolean getFlag(Context context, String key, boolean defaultValue) {
		return StationDatabase.getInstance(context).getBoolean(key, defaultValue);
	}
	
	/**
	 * Reads the same keys from the "AirReportSettings" SharedPreferences (mode 0, private) under
	 * the same -1 and default rules. NAME_FIRST isn't read here, so the save that follows stores
	 * the current nameFirst.
	 */
	private static void loadLegacySettings(Context context, boolean beta) {
		proVersion = beta;
		autoUpdate = proVersion;
		
		SharedPreferences prefs = context.getSharedPreferences("AirReportSettings", 0);		
		if (prefs != null){
			for (int i=0;i<ReportDecoder.elements.length;i++){
				int val = prefs.getInt(ReportDecoder.elements[i].getPreferenceKey(context), -1);
				if (val > -1) ReportDecoder.setElementUnit(i, val);
			}
			if (prefs.getString("FRI_RULES", null) != null) {
				String[] thresholds = prefs.getString("FRI_RULES", null).split(",");
				int[] fri = new int[thresholds.length];
				for (int i=0;i<fri.length;i++){
					fri[i] = Integer.parseInt(thresholds[i]);
				}
				ReportDecoder.setThresholds(fri, true);
			}
			
			decoded = prefs.getBoolean("DECODED", decoded);
			useUtc = prefs.getBoolean("USE_UTC", useUtc);
			sortInstructions = prefs.getBoolean("SORT_INSTRUCTIONS", sortInstructions);
			searchInstructions = prefs.getBoolean("SEARCH_INSTRUCTIONS", searchInstructions);
			autoUpdate = prefs.getBoolean("AUTO_UPDATE", autoUpdate && beta);
			friDefaults = prefs.getBoolean("FRI_DEFAULTS", friDefaults && !beta);
		}
		hasLegacyData = !proVersion && StationDatabase.getInstance(context).getInt("CREATION_VERSION", -1) > 6;
	}

}
