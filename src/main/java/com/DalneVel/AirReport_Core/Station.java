/*
 * Holds one weather station's codes, names and position, plus decoders for a primary and a
 * secondary report that are created on first use. Each setter strips non-ASCII characters and
 * surrounding whitespace, then parses, passing 0 for the primary report and 1 for the secondary.
 * Null or empty text leaves the decoder as it was.
 */
package com.DalneVel.AirReport_Core;

import android.content.Context;
import android.location.Location;

import com.DalneVel.AirReport_Core.metar.ReportDecoder;

/**
 * A Location that also carries up to two decoded reports. Two stations are equal when their ICAO
 * codes match.
 */
public class Station extends Location {
	/**
	 * Shared by all stations: the context given to the first Station ever built is used for every
	 * later decoder.
	 */
	static private Context appContext = null;
	public String icao = null;
	public String iata = null;
	public String name = null;
	public String locationName = null;
	
	private ReportDecoder primaryReport = null;
	private ReportDecoder secondaryReport = null;

	/**
	 * Defaults to 0; nothing in this class sets it.
	 */
	public long updated = 0;
	public boolean selected = false;
	
	public Station(Context ctx) {
		// Empty provider name for the Location base class.
		super("");
		if(Station.appContext == null)
			Station.appContext = ctx;
	}

	public void setPrimaryReport(String weather) {
		if(weather != null && weather.length() > 0) {
			// The decoder is created once and reused, so later calls parse into the same object.
			if(primaryReport == null)
				primaryReport = new ReportDecoder(appContext);
			// Strip non-ASCII characters before parsing
			weather = weather.replaceAll("[^\\p{ASCII}]", "");
			weather = weather.trim();
			primaryReport.parse(weather.toCharArray(), 0);
		}
	}

	/**
	 * True once any non-empty text has been set, whatever the parse produced.
	 */
	public boolean hasPrimaryReport() {
		return primaryReport != null;
	}
	
	public void setSecondaryReport(String weather) {
		if(weather != null && weather.length() > 0) {
			if(secondaryReport == null)
				secondaryReport = new ReportDecoder(appContext);
			weather = weather.replaceAll("[^\\p{ASCII}]", "");
			weather = weather.trim();
			secondaryReport.parse(weather.toCharArray(), 1);
		}
	}
	
	public boolean hasSecondaryReport() {
		return secondaryReport != null;
	}
	
	public ReportDecoder getPrimaryReport() {
		return primaryReport;
	}
	
	public ReportDecoder getSecondaryReport() {
		return secondaryReport;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the ICAO code is compared; location fields are ignored.
		if(obj instanceof Station)
			return icao.equals(((Station)obj).icao);
		return false;
	}
}
