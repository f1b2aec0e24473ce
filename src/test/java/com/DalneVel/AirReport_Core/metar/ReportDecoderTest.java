/*
 * Tests the METAR and TAF decoder against short report texts, one rule per test. The helpers build
 * a new ReportDecoder for each text and read results in three ways: the flight category, the long
 * description of the first element of one kind, and the short texts in decodedTexts. Report times
 * come from zulu in the base class, so ages and validity are measured against the clock when the
 * test runs. setThresholds and setElementUnit are called on the class rather than on one decoder,
 * so they change how the decodes after them in the same test read.
 */
package com.DalneVel.AirReport_Core.metar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.AppTestBase;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/** Job 17: METAR and TAF decoding, rule by rule. */
public class ReportDecoderTest extends AppTestBase {

	/**
	 * A fresh decoder for every report, so no element or flag carries over from an earlier parse;
	 * the tests pass mode 1 for TAF texts and 0 for METARs.
	 */
	private ReportDecoder decode(String report, int mode) {
		ReportDecoder d = new ReportDecoder(context());
		d.parse(report.toCharArray(), mode);
		return d;
	}

	/** The full text of the first element of the given prototype's kind. */
	private String describe(ReportDecoder d, int element) {
		// Compares each decoded element with the prototype at that index in elements, and returns
		// the first match's long description, or null when the report has no such element.
		for (Object e : d.elementList) {
			if (ReportDecoder.elements[element].equals(e)) return ((ReportElement) e).describe(context());
		}
		return null;
	}

	/**
	 * Wraps the groups in a minimal METAR with a placeholder station and a recent time, and turns
	 * the string resource id from getFlightCategory into its text.
	 */
	private String category(String body) {
		return context().getString(decode("XXXX " + zulu(5) + " " + body, 0).getFlightCategory());
	}

	private static Calendar gmt(int year, int month, int day, int hour) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// clear() zeroes the milliseconds and every field not set below, so two calendars built
		// for the same hour compare equal through getTime.
		cal.clear();
		cal.set(year, month, day, hour, 0, 0);
		return cal;
	}

	@Test
	public void categoryIsTheWorstOfCeilingAndVisibilityAgainstTheThresholds() {
		// FEW is not a ceiling, so ten miles with a few clouds at 1500 ft stays VFR, while a
		// broken layer at 1200 ft is MVFR.
		assertEquals("VFR", category("10SM FEW015"));
		assertEquals("VFR", category("CAVOK"));
		assertEquals("MVFR", category("10SM BKN012"));
		assertEquals("IFR", category("1 1/2SM FEW030"));
		assertEquals("LIFR", category("1/4SM VV001"));
		// With no visibility group the worst of the two cannot be formed, so the category is
		// unknown rather than decided by the ceiling alone.
		assertEquals("UNK", category("BKN012")); // no visibility
		// With these six values, a broken layer at 1500 ft that was marginal under the thresholds
		// used above now counts as VFR.
		ReportDecoder.setThresholds(new int[] {500, 1, 1000, 3, 1500, 5}, true);
		assertEquals("VFR", category("10SM BKN015"));
	}

	@Test
	public void reportTimeIsTakenInTheCurrentOrPreviousMonthAndAMetarIsValidForAnHour() {
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		ReportDecoder yesterday = decode("KSFO " + zulu(24 * 60) + " 28010KT 10SM CLR 14/09 A3002", 0);
		// The report is a day old, so its age is 1440 minutes, give or take one for the clock
		// ticking during the test.
		assertEquals(24 * 60, yesterday.getAgeMinutes(), 1);
		assertFalse(yesterday.isValid());
		// Thirty minutes old is inside the hour a METAR is taken as valid, whereas the day-old one
		// above is not.
		assertTrue(decode("KSFO " + zulu(30) + " 28010KT 10SM CLR 14/09 A3002", 0).isValid());

		// a day after today's can only be last month's
		int day = now.get(Calendar.DAY_OF_MONTH) + 1;
		// Only days 1 to 28 exist in every month, so late in a month the check is skipped rather
		// than asking for a day the previous month lacks.
		if (day <= 28) {
			Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			time.setTime(decode(String.format("KSFO %02d1200Z 28010KT 10SM CLR 14/09 A3002", day), 0).getReportTime());
			// (month + 11) % 12 is the previous month and wraps January (0) to December (11).
			assertEquals((now.get(Calendar.MONTH) + 11) % 12, time.get(Calendar.MONTH));
		}
	}

	@Test
	public void tafValidityRunsFromItsStartToItsEnd() {
		// start is the day of an issue time an hour ago and end the day of a time a day ahead; the
		// validity runs from 18:00 on the first to 24:00 on the second.
		String start = zulu(60).substring(0, 2), end = zulu(-1440).substring(0, 2);
		ReportDecoder taf = decode("TAF KSFO " + zulu(60) + " " + start + "18/" + end + "24 29010KT P6SM FEW008 FM" + end + "0200 30015G25KT P6SM SCT020", 1);
		SeparatorElement forecast = (SeparatorElement) taf.elementList.get(0);
		assertEquals(taf.isValid(), forecast.getValidTo().getTime() > System.currentTimeMillis());
		// 18:00 on one day to 24:00 on the next is 30 hours, 1800 minutes.
		assertEquals(24 * 60 + 6 * 60, (forecast.getValidTo().getTime() - forecast.validFrom.getTime()) / 60000);
		assertTrue(forecast.describe(context()).startsWith("Forecast from " + start));
		// The separator, wind, visibility and cloud groups come first, so the FM group is element
		// 4.
		SeparatorElement from = (SeparatorElement) taf.elementList.get(4);
		// FM at 02:00 on the end day is 8 hours after 18:00 on the start day.
		assertEquals(8 * 60, (from.validFrom.getTime() - forecast.validFrom.getTime()) / 60000);
		String text = from.describe(context());
		assertTrue(text, text.startsWith("from " + end) && text.endsWith(" 02:00"));

		// four digits after FM are the hour and minutes it starts
		taf = decode("TAF KSFO " + zulu(60) + " " + start + "18/" + end + "24 29010KT P6SM FM1430 30015KT P6SM", 1);
		// Without the cloud group, the FM group moves up to element 3.
		from = (SeparatorElement) taf.elementList.get(3);
		assertNull(from.getValidTo());
		text = from.describe(context());
		assertTrue(text, text.endsWith(" 14:30"));
	}

	@Test
	public void aStationsNextReportKeepsNothingOfTheLastOnesValidityOrRemarks() {
		com.DalneVel.AirReport_Core.Station station = new com.DalneVel.AirReport_Core.Station(context());
		String end = zulu(-1440).substring(0, 2);
		// Issued two days ago and valid until the end of yesterday, this TAF has already expired.
		station.setSecondaryReport("TAF KSFO " + zulu(2 * 1440) + " " + zulu(2 * 1440).substring(0, 2) + "18/" + zulu(1440).substring(0, 2) + "24 29010KT P6SM");
		assertFalse(station.getSecondaryReport().isValid());
		// Setting a current TAF on the same station must replace the expired validity, not keep
		// it.
		station.setSecondaryReport("TAF KSFO " + zulu(60) + " " + zulu(60).substring(0, 2) + "18/" + end + "24 29010KT P6SM");
		assertTrue(station.getSecondaryReport().isValid());

		station.setPrimaryReport("KSFO " + zulu(65) + " 28010KT 10SM CLR 14/09 A3002 RMK AO2");
		// The earlier report had remarks; the newer one, which has none, must clear the flag.
		station.setPrimaryReport("KSFO " + zulu(5) + " 28010KT 10SM CLR 14/09 A3002");
		assertFalse(station.getPrimaryReport().hasRemarksFlag());
	}

	@Test
	public void aValidityDayBeforeTheIssueDayFallsInTheNextMonth() {
		SeparatorElement sep = new SeparatorElement();
		// issued 30 October, valid from the 1st: 1 November
		Calendar nov1 = gmt(2026, Calendar.NOVEMBER, 1, 0);
		assertEquals(nov1.getTime(), sep.resolveDate(gmt(2026, Calendar.OCTOBER, 30, 23), 1, 0, 0));
		// Issued on the last day of October, day 1 still moves forward to November.
		assertEquals(nov1.getTime(), sep.resolveDate(gmt(2026, Calendar.OCTOBER, 31, 23), 1, 0, 0));
		// Day 31 is not before the issue day 30, so it stays in October.
		assertEquals(gmt(2026, Calendar.OCTOBER, 31, 6).getTime(), sep.resolveDate(gmt(2026, Calendar.OCTOBER, 30, 23), 31, 6, 0));
	}

	@Test
	public void windReadsDirectionSpeedGustsVariationAndUnits() {
		ReportDecoder d = decode("KJFK " + zulu(5) + " 31015G25KT 280V340 10SM", 0);
		// 310° is named NW, the V group gives the variable range and G the gust speed.
		assertEquals("from NW (310°) variable from 280° to 340° at 15 knots, gusting to 25 knots", describe(d, 6));
		assertEquals("Calm", describe(decode("KSFO " + zulu(5) + " 00000KT 10SM", 0), 6));
		assertEquals("variable at 3 knots", describe(decode("KDEN " + zulu(5) + " VRB03KT 10SM", 0), 6));
		// 4 metres per second is shown as 8 knots, from the table's knot of 0.5 m/s.
		assertEquals("from S (180°) at 8 knots", describe(decode("UUEE " + zulu(5) + " 18004MPS 9999", 0), 6));
		ReportDecoder.setElementUnit(6, 0);
		// decodedTexts holds the short form, here 10 knots read as 5 m/s.
		assertEquals("280° 5m/s", decode("KSFO " + zulu(5) + " 28010KT 10SM", 0).decodedTexts[6]);
	}

	@Test
	public void visibilityReadsMilesFractionsMetresAndLimits() {
		assertEquals("1.5 miles", describe(decode("KJFK " + zulu(5) + " 31015KT 1 1/2SM", 0), 4));
		// M marks a value below the lowest one reported and P a value above the highest.
		assertEquals("less than 0.25 miles", describe(decode("KDEN " + zulu(5) + " 31015KT M1/4SM", 0), 4));
		assertEquals("more than 6 miles", describe(decode("KSFO " + zulu(5) + " 31015KT P6SM", 0), 4));
		ReportDecoder.setElementUnit(4, 4);
		// With the unit changed, the four-digit group 0800 reads as 800 metres and 9999 as more
		// than 10 km.
		assertEquals("800m", describe(decode("LFPG " + zulu(5) + " 22008KT 0800", 0), 4));
		assertEquals("more than 10km", describe(decode("EDDF " + zulu(5) + " 27005KT 9999", 0), 4));
	}

	@Test
	public void cloudLayersReadCoverHeightAndTypeAndVerticalVisibilityHasNoAt() {
		// Heights are hundreds of feet, so 008 is 800 ft; a CB suffix adds cumulonimbus.
		assertEquals("Few at 800ft\nBroken at 1500ft (cumulonimbus)\nOvercast at 3000ft",
				describe(decode("KJFK " + zulu(5) + " 10SM FEW008 BKN015CB OVC030", 0), 0));
		assertEquals("Few at 1000ft\nVertical visibility 200ft", describe(decode("EGKK " + zulu(5) + " 3000 FEW010 VV002", 0), 0));
		ReportDecoder.setElementUnit(0, 4);
		// 005 is 500 ft, which is 152.4 m and shows as 152m.
		assertEquals("Overcast at 152m", describe(decode("UUEE " + zulu(5) + " 4000 OVC005", 0), 0));
	}

	@Test
	public void runwayGroupsReadVisualRangeAndState() {
		ReportDecoder d = decode("LFPG " + zulu(5) + " 0800 R27L/0600V1000U R09/P1500N R25L/490195 FG", 0);
		// 0600 m and 1000 m show as 1969 ft and 3281 ft, U as increasing, and P1500 as more than
		// 4921 ft.
		assertEquals("Runway 27L - variable 1969 feet to 3281 feet increasing\nRunway 09 - more 4921 feet", describe(d, 2));
		// In 490195, 4 gives dry snow, 9 the 51% to 100% cover, 01 a depth of 1 mm and 95 good
		// braking.
		assertEquals("Runway 25L - Dry snow covering 51% to 100%. Depth 1mm. Braking good", describe(d, 9));
		d = decode("LFPG " + zulu(5) + " 0800 R25L/490095", 0);
		// A depth of 00 reads as less than 1 mm.
		assertEquals("Runway 25L - Dry snow covering 51% to 100%. Depth less than 1mm. Braking good", describe(d, 9));
	}

	@Test
	public void weatherTemperatureAndPressureReadInTheirUnits() {
		ReportDecoder d = decode("KJFK " + zulu(5) + " 3SM -SHRA BR +TSRA M02/M05 A2992", 0);
		// The - prefix reads as light and + as heavy.
		assertEquals("light rain showers, mist, heavy thunderstorm rain", describe(d, 5));
		// TS pairs with S but the trailing R has no partner, so the token does not match.
		assertFalse(new WeatherElement().matches(new ReportToken("TSR"), d)); // no pair for its last char
		// M marks a value below zero; -2 °C with a dew point of -5 °C gives a relative humidity of
		// 80%.
		assertEquals("-2°C, dew point -5°C, RH 80%", describe(d, 3));
		assertEquals("1013 hPa", describe(d, 1));
		ReportDecoder.setElementUnit(3, 9);
		ReportDecoder.setElementUnit(1, 11);
		d = decode("EGLL " + zulu(5) + " 9999 20/10 Q1013", 0);
		// 20 °C and 10 °C are 68 °F and 50 °F, and 1013 hPa is 29.91 inHg.
		assertEquals("68°F / 50°F", d.decodedTexts[3]);
		assertEquals("29.91 inHg", d.decodedTexts[1]);
	}

	@Test
	public void windShearHeightIsInHundredsOfFeet() {
		// 020 is 2000 ft, and the wind group 24045KT reads as 240°, WSW, at 45 knots.
		assertEquals("2000ft - from WSW (240°) at 45 knots", describe(decode("UUEE " + zulu(5) + " 9999 WS020/24045KT", 0), 10));
	}

	@Test
	public void unitsConvertThroughTheirBaseUnit() {
		// 29.92 inHg is about 1013.2 hPa; 20 °C is 68 °F, and 23 °F is -5 °C.
		assertEquals(1013.2, UnitFormatter.convert(29.92, 11, 10), 0.1);
		assertEquals(68.0, UnitFormatter.convert(20, 8, 9), 0.001);
		assertEquals(-5.0, UnitFormatter.convert(23, 9, 8), 0.001);
		assertEquals(10.0, UnitFormatter.convert(20, 1, 0), 0.001); // the table takes a knot as 0.5 m/s
		// 10 miles is 16.09 km, so it shows as 16km; 1.5 miles is 2414 metres, written out in full
		// with the last argument 2.
		assertEquals("16km", UnitFormatter.format(new StringBuffer(), 10, 7, 4, 1));
		assertEquals("2414 metres", UnitFormatter.format(new StringBuffer(), 1.5, 7, 4, 2));
	}

	@Test
	public void unknownTokensFlagErrorsAndRemarksAreFlaggedButNotDecoded() {
		ReportDecoder d = decode("KSFO " + zulu(5) + " 28010KT 10SM CLR 14/09 A3002 RMK AO2 SLP162 T01390089", 0);
		assertFalse(d.hasErrors());
		assertTrue(d.hasRemarksFlag());
		// Only wind, visibility, cloud, temperature and pressure become elements; nothing after
		// RMK is decoded.
		assertEquals(5, d.elementList.size());
		d = decode("KSFO " + zulu(5) + " 28010KT QQQQ 10SM", 0);
		assertTrue(d.hasErrors());
		assertFalse(d.hasRemarksFlag());
		// This report has no cloud group, so the short cloud text stays null.
		assertNull(d.decodedTexts[0]);
	}
}
