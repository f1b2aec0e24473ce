/*
 * Downloads a report page for a '+'-joined list of station ids and pulls the METAR and TAF texts
 * out of its HTML. fetchUrl builds the request URL in the caller's buffer and then replaces the
 * buffer's contents with the response body. parseReports then scans that same buffer, so it must
 * run after a successful fetchUrl. A host index, kept under the AW_URL setting, selects the entry
 * of hosts to use.
 */
package com.DalneVel.AirReport_Core.Services;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.DalneVel.AirReport_Core.StationDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class MetarFetcher {

	private final String[] hosts = new String[] { "https://www.aviationweather.gov", "https://www.aviationweather.gov",
			"https://www.aviationweather.gov", "https://www.aviationweather.gov", };
	private final String metarPathPrefix = "/adds/metars/?station_ids=";
	private final String metarQueryTail = "&std_trans=standard&chk_metars=on&&chk_tafs=on&hoursStr=";

	private final String hostPreferenceKey = "AW_URL";
	private StationDatabase settings = null;

	private int hostIndex = 0;

	public MetarFetcher(Context application) {
		settings = StationDatabase.getInstance(application);
		// -1 marks a missing setting; the first fetcher then picks 0, 1 or 2 at random and stores
		// it, and later fetchers reuse the stored value.
		hostIndex = settings.getInt(hostPreferenceKey, -1);

		if (-1 == hostIndex) {
			hostIndex = (int) (Math.random() * 3);
			settings.setInt(hostPreferenceKey, hostIndex);
		}
	}

	/**
	 * Turns every \n and \r into a space and then drops leading spaces; trailing spaces are kept.
	 * For example, "\r\nKXYZ 1200Z\n" becomes "KXYZ 1200Z ", and an empty string stays empty.
	 */
	private String stripLineBreaks(final String in) {

		final StringBuilder out = new StringBuilder(in);
		int index = 1;

		while (index != -1) {
			index = out.indexOf("\n");
			if (index != -1) {
				out.setCharAt(index, ' ');
			}
		}

		index = 1;
		while (index != -1) {
			index = out.indexOf("\r");
			if (index != -1) {
				out.setCharAt(index, ' ');
			}
		}

		while (out.length() > 0 && out.charAt(0) == ' ') {
			out.deleteCharAt(0);
		}

		return out.toString();
	}

	public void fetchUrl(String icaoString,
			final StringBuilder buffer, final String timeInterval)
			throws IOException {

		final long startTime = System.currentTimeMillis();

		// Ends either by a break after a full read or by rethrowing: at most 5 attempts (retries 0
		// to 4), 2 seconds apart, and none after more than 15 whole seconds have passed since the
		// first.
		for (int retries = 0;; retries++) {

			buffer.setLength(0);
			buffer.append(hosts[this.hostIndex]);
			buffer.append(metarPathPrefix);
			buffer.append(icaoString);
			buffer.append(metarQueryTail);
			// Spaces in the interval become '+', so "most recent only" is sent as
			// most+recent+only.
			buffer.append(timeInterval.replace(' ', '+'));

			Log.d("AIRREPORT", "ATTEMPTING URL " + buffer.toString());
			URL url = new URL(buffer.toString());
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestProperty("Host", "www.aviationweather.gov");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);

			// The URL text has already been used, so the buffer is emptied to take the response.
			buffer.setLength(0);
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				URL resultUrl = connection.getURL();
				if (!url.getHost().equals(resultUrl.getHost())) {
					Log.d("AIRREPORT", "CONNECTION REDIRECTED TO "
							+ resultUrl.getHost());
				}
				String line = null;
				// readLine drops line terminators, so the lines are joined with no separator
				// between them.
				while ((line = r.readLine()) != null) {
					buffer.append(line);
				}
				r.close();
				connection.disconnect();
				break;

			} catch (final Exception ex) {
				connection.disconnect();
				// Stores the next host index, wrapping at the end of hosts, for fetchers created
				// later; this fetcher's hostIndex is left as it is.
				settings.setInt(hostPreferenceKey, (this.hostIndex + 1)
						% hosts.length);
				Log.d("AIRREPORT",
						new Date(System.currentTimeMillis()).toGMTString()
								+ " SERVICE ERROR " + ex.toString());

				// Whole seconds, so a retry is given up only once at least 16 seconds have
				// elapsed.
				final long duration = (System.currentTimeMillis() - startTime) / 1000;
				if (duration > 15) {
					Log.d("AIRREPORT",
							new Date(System.currentTimeMillis()).toGMTString()
									+ " EXIT EARLY " + duration + " SECS");
					throw ex;
				}

				if (retries < 4) {
					// pause for 2 seconds and try again
					SystemClock.sleep(2 * 1000);
				} else {
					throw ex;
				}
			}
		}
	}

	// Collects METARs from the monospace FONT blocks and TAFs from the
	// "+1" font blocks of the page held in buffer.
	public void parseReports(StringBuilder buffer, int nStations, List<String> metarReports, List<String> tafReports) {
		int pos = 0;
		boolean thereAreMore = true;
		final String metarStartTag = "<FONT FACE=\"Monospace,Courier\">";
		final String metarEndTag = "</FONT>";
		int startPos = 0;
		int endPos = 0;
		int startTagLen = metarStartTag.length();
		int nMetars = 0;

		while (thereAreMore) {
			// Each end tag is searched from its start tag, and the next start is searched from
			// that end tag. A page holding <FONT FACE="Monospace,Courier">KXYZ 121200Z</FONT>
			// yields "KXYZ 121200Z". The scan stops when no start tag is found or no end tag
			// follows one.
			pos = buffer.indexOf(metarStartTag, pos);
			startPos = pos;
			pos = buffer.indexOf(metarEndTag, pos);
			endPos = pos;
			if ((endPos > startPos) && (startPos > -1)) {
				metarReports.add(stripLineBreaks(buffer.substring(
						startPos + startTagLen, endPos)));
				nMetars++;
			} else {
				thereAreMore = false;
			}
		}

		// Tag matching is case-sensitive: METAR blocks close with upper-case </FONT> and TAF
		// blocks with lower-case </font>.
		final String tafStartTag ="+1\">"; 
		final String tafEndTag = "</font>";
		startTagLen = tafStartTag.length();
		
		pos = 0;
		int nTafs = 0;
		thereAreMore = true;
		while (thereAreMore) {
			pos = buffer.indexOf(tafStartTag, pos);
			startPos = pos;
			pos = buffer.indexOf(tafEndTag, pos);
			endPos = pos;
			if ((endPos > startPos) && (startPos > -1)) {
				tafReports.add(stripLineBreaks(buffer.substring(
						startPos + startTagLen, endPos)));
				nTafs++;
			} else {
				thereAreMore = false;
			}
		}
		Log.d("AIRREPORT", "GET REPORTS S:" + nStations + " M:" + nMetars
				+ " T:" + nTafs);

	}

}
