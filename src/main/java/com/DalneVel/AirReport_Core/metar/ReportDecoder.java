package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Splits a space-delimited report into elements. parseMode 0 decodes fully and builds texts, 1
 * starts with a separator element, 2 parses no tokens.
 */
public class ReportDecoder {

    /** List of weather report elements */
    public static ReportElement[] elements = null;
    /** Elements parsed from the report */
    public final Vector elementList = new Vector();
    public String[] decodedTexts = null;

    private static final ReportToken categoryTokens = new ReportToken("BLU WHT GRN YLO AMB RED BLACK");
    private static final ReportToken unknownDateToken = new ReportToken("XX/XX");
    private static final ReportToken clearToken = new ReportToken("CLRD");
    /** Default flight category thresholds */
    public static int[] defaultThresholds = {500, 1, 1000, 3, 3000, 5}; // thresholds for LIFR,  IFR, MVFR
    private static int[] thresholds = null;
    private static Context appContext = null;
    
    private ReportToken scanner = null;

    private Date reportTime = null;
    private Date validUntil = null;
    private boolean isTimestampExact = false;

    private int flightCategory = R.string.FRI_UNKNOWN;
    private int correctionType = -1;
    /* Index of the color code token, if one was found */
    private int flightCategoryIndex = -1;
    
    private boolean hasRemarks = false;
    private int parseMode = 0;
    
    private int errorCount = 0;
    private int nestingDepth = 0;
    
    /* Last element index from a simple search. Will help keeping increasing order for TAF changes, 
     * in which the element list is cumulative.
     */
    private int lastElementIndex = -1;
    
    /**
     * Order matters: parseElement gives a token to the first prototype that matches it. Index 7 is
     * the separator, which parseElement treats apart and parse mode 1 starts at.
     * computeFlightCategory reads indexes 0 and 4, and decodedTexts uses the same slots.
     */
    static
    {
    	if(elements == null)
    	{

    		elements = new ReportElement[11];
    		elements[0] = new CeilingElement();
    		elements[1] = new PressureGroup();
    		elements[2] = new RunwayVisualRangeGroup();
    		elements[3] = new PrecipElement();
    		elements[4] = new VisibilityGroup();
    		elements[5] = new WeatherElement();
    		elements[6] = new WindGroup();
    		elements[7] = new SeparatorElement();
    		elements[8] = new TrendGroup();
    		elements[9] = new RunwayConditionGroup();
    		elements[10] = new WindShearGroup();

			thresholds = defaultThresholds.clone();
    			
    	}
    }

    public ReportDecoder(Context context)
    {
    	if(appContext == null)
			appContext = context;
    }
    
    public static void setElementUnit(int index, int val)
    {
    	elements[index].setUnit(val);
    }

    private void setDayHourMinute(int day, int hour, int minute, Calendar cal)
    {

		int curDay = cal.get(Calendar.DAY_OF_MONTH);
		// A day later than today's must belong to the previous month. Example: today is the 2nd,
		// day 30 gives the 30th of the previous month.
		if (day > curDay)
			cal.add(Calendar.MONTH, -1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		
    }

  @SuppressWarnings("unchecked")
private void parseElement(ReportToken s, int begin)
    {

		// Lowered only after a successful element parse. A token no element matches, or a parse
		// that throws, leaves it positive, and hasErrors then reports true.
		nestingDepth++;
		int i = begin;
		for(; i < elements.length; i++)
		{
			if(elements[i].matches(s,this))
			{
				int index = 0;
				if (i == 7)
				{
					// separator element: reset the start index to be up to date
					// the next search will start from the index following here
					lastElementIndex = (elementList.add(elements[7].clone()) ? elementList.size() - 1 : -1);
					index = lastElementIndex;
				}
				else
				{
					// Matching is by equals, which is type-based for elements such as
					// WeatherElement, so repeated tokens of one type build up in the same element
					// within a group.
					index = elementList.indexOf(elements[i],lastElementIndex);
					// if not found, add to list and find index.
					if(index == -1){
						elementList.add(elements[i].clone());
						index = elementList.size()-1;
					}
				}
				// parse token
				ReportElement e = (ReportElement) elementList.get(index);
				e.parse(s,this);
				nestingDepth--;
				break;
			}
		}
	
	}

    /**sets ceiling and visibility thresholds for determination of flight category
     * @param threshold integer array containing values for ceiling and visibility from
     * highest risk to lowest risk respectively.
     * @param upto if true, raises each lower risk value to at least the higher risk one; 
     * otherwise lowers each higher risk value to at most the lower risk one.
     * Ignored unless the array has six values.
     */
    public static void setThresholds(int[] threshold, boolean upto) 
    {
    	// Arrays of any other length are ignored. The array is changed in place and kept, not
    	// copied. Example with upto: {500,1,400,3,3000,5} raises 400 to 500; without it, 500 is
    	// lowered to 400.
    	if(threshold.length==6)
    	{
    		// make sure up-to is consistent
    		if (upto)
    		{
    			for(int i = 2; i < 6; i++)
    			{
    				if(threshold[i] < threshold[i - 2])
    					threshold[i] = threshold[i - 2];
    			}
    		}
    		else
    		{
    			for(int i = 3; i >= 0; i--)
    			{
    				if(threshold[i] > threshold[i+2])
    					threshold[i] = threshold[i+2];
    			}
    		}	
    		thresholds = threshold;
    	}
    }


    /**
     * Returns true for tokens handled here, so they are not offered to the report elements. AUTO
     * sets correctionType 1, COR or CC set 2.
     */
    private boolean parseCategoryToken(ReportToken token)
    {

    	boolean found = true;

		if(token.equalsText("AUTO"))
		{
			correctionType = 1;
		}
		else if(token.equalsText("COR") || token.equalsText("CC"))
		{
			correctionType = 2;
		}
		else if(token.indexOf(unknownDateToken,0) > -1 || token.indexOf('?',0) > -1 || token.indexOf(clearToken,0) > -1)
		{
			// recognized token with nothing to store
		}
		else
		{
	    		flightCategoryIndex = categoryTokens.indexOf(token,0);
	    		if(flightCategoryIndex == -1)
	    			found = false;
		}
		return found;
    
    }
    
    /**
     * Stops at RMK, leaving the remarks unparsed. An exception is counted per token, and parsing
     * goes on with the next one.
     */
    private void parseTokens(final ReportToken token)
    {

    	boolean finished = false;
    	while(token.hasMoreElements() && !finished)
    	{
    		
    		token.nextElement();
    		try {
	    		if(token.equalsText("RMK"))
	    		{
	    			finished = true;
	    			hasRemarks = true;
	    		}
	    		else if(!parseCategoryToken(token))
	    		{
	        		parseElement(token, 0);
	    		}
    		} catch(Exception e) {
    			errorCount++;
    		}
    	}

    }



    /**Returns the thresholds that are used to determine the flight category of the report.
     * Format: [ceil3, visi3, ceil2, visi2, ceil1, visi1] where ceil 3 has highest risk
     * @return the thresholds that are used to determine the flight category of the report
     */
    public static int[] getThresholds() 
    {
    	return thresholds;
    }

	
	/**
	 * Reads an optional date token containing '/', an optional time token containing ':', skips
	 * tokens not starting with a digit, then reads a group ending in Z. Unset fields keep the
	 * current GMT time; with none of these found, reportTime stays unset.
	 */
	private void parseTimestamp() {
		
		// Get GMT TimeZone
		Calendar reportTimestampTemp = Calendar.getInstance();
		reportTimestampTemp.setTimeZone(TimeZone.getTimeZone("GMT"));

		boolean isComplete = false;
		scanner.nextElement();
		if (scanner.indexOf('/',0) > -1)
		{
			isComplete = true;
			reportTimestampTemp.set(Calendar.YEAR, scanner.parseInt(0,4));
			reportTimestampTemp.set(Calendar.MONTH, scanner.parseInt(5,7) - 1);
			reportTimestampTemp.set(Calendar.DAY_OF_MONTH, scanner.parseInt(8,10));
			scanner.nextElement();
		}
		if (scanner.indexOf(':',0) > -1)
		{
			isComplete = true;
			reportTimestampTemp.set(Calendar.HOUR_OF_DAY, scanner.parseInt(0,2));
			reportTimestampTemp.set(Calendar.MINUTE, scanner.parseInt(3,5));
			reportTimestampTemp.set(Calendar.SECOND, 0);
			scanner.nextElement();
		}
		while(!Character.isDigit(scanner.charAt(0)))
		{
			scanner.nextElement();
		}
		
		if (scanner.lastCharIs('Z') || scanner.lastCharIs('z'))
		{
			isComplete = true;
			int curDay = reportTimestampTemp.get(Calendar.DAY_OF_MONTH);
			int start = 0;
			int day = curDay;
			// Seven characters means DDHHMMZ: "121830Z" is the 12th at 18:30. Otherwise HHMMZ on
			// the current day.
			if (scanner.length() == 7)
			{
				// there's a day element before hour and minute
				start = 2;
				day = scanner.parseInt(0, 2);
			}
			int hour = scanner.parseInt(start, start + 2);
			start += 2;
			int min = scanner.parseInt(start, start + 2);
			
			setDayHourMinute(day, hour, min, reportTimestampTemp);
			
		}
		else // No Z elements
		{
			// Not a time group: it is pushed back so parseTokens reads it as an element.
			scanner.previousElement();
		}	

		if (isComplete)
			this.setValidTime(reportTimestampTemp.getTime(), false);
		
	}
	
	/**
	 * Computes the flight category from the ceiling and visibility elements, using the
	 * current thresholds.
	 */
	private void computeFlightCategory() {

		int ceilElemIndex = elementList.indexOf(elements[0]);
		int ceilH;
		// No ceiling group counts as 90000, above every threshold, so visibility alone decides.
		if (ceilElemIndex == -1)
		{
			// no ceiling info
			ceilH = 90000;
		}
		else
		{
			// if the ceiling is clear the category is already VFR by definition
			CeilingElement ce = (CeilingElement) elementList.get(ceilElemIndex);
			if (ce.isCavok())
			{
				this.flightCategory = R.string.FRI_VFR;
				return;
			}
			else
				// otherwise the ceiling height is used
				ceilH = ce.ceilingHeight();
		}
		
		// A clear ceiling gives VFR even without visibility; otherwise missing visibility leaves
		// the category unknown.
		if (elementList.indexOf(elements[4]) == -1)
		{
			// no visibility info
			this.flightCategory = R.string.FRI_UNKNOWN;
			return;
		}
		
		VisibilityGroup vis = (VisibilityGroup)elementList.get(elementList.indexOf(elements[4]));					
		int visM = vis.getIntValue();

		// starts from VFR and deteriorates to check the worse element
		this.flightCategory = R.string.FRI_VFR;

		// Each test overwrites the last, so the worst category wins. Example with the defaults:
		// ceiling 800, visibility 4 gives MVFR, then IFR (800 < 1000), but not LIFR.
		if (ceilH < thresholds[4] || visM < thresholds[5]) 
			this.flightCategory = R.string.FRI_MVFR;
		if (ceilH < thresholds[2] || visM < thresholds[3]) 
			this.flightCategory = R.string.FRI_IFR;
		if (ceilH < thresholds[0] || visM < thresholds[1]) 
			this.flightCategory = R.string.FRI_LIFR;
	}

    /**
     * Sets the report time to 00:00 GMT of the given day, within the month of zuluMillis or the
     * one before, and marks it exact.
     */
    public void setReportTimeMillis(int day, long zuluMillis)
    {
    	Calendar timestamp = Calendar.getInstance();
    	timestamp.setTimeZone(TimeZone.getTimeZone("GMT"));
    	timestamp.setTimeInMillis(zuluMillis);
    	setDayHourMinute(day, 0, 0, timestamp);
    	this.setValidTime(timestamp.getTime(), true);
    }
    
    public void setValidTime(Date time, boolean exact)
    {
    	this.reportTime = time;
    	this.isTimestampExact = exact;
    	if (this.reportTime != null)
    	{
	    	// in full decode mode the report is valid for one hour; otherwise the validity
	    	// comes from the first separator element, or defaults to one day.
	    	if (this.parseMode == 0)
	    		this.validUntil = new Date(this.reportTime.getTime() + (1 * 60 * 60 * 1000));
	    	else
	    	{
	    		if (this.elementList.size() > 0)
	    		{
	    			try
	    			{
	    				// Throws if the first element is not a separator; this is counted as an
	    				// error, and the one-day default below applies.
	    				this.validUntil = ((SeparatorElement)this.elementList.get(0)).getValidTo();
	    			}
	    			catch(Exception e)
	    			{
	    				this.errorCount++;
	    			}
	    		}
	    		if (this.validUntil == null)
	    			this.validUntil = new Date(this.reportTime.getTime() + (24*60*60*1000));
	    	}
    	}
    	else
    		this.validUntil = null;
    }

	public void parse(char[] metar, int parseMode){
		
		// Null or empty input returns before reset, leaving the previous results in place.
		if (metar == null || metar.length == 0)
			return;
		
		this.reset();
		this.parseMode = parseMode;
		
		scanner = new ReportToken(metar);
		scanner.withSkip(' ');
		
		try
		{
			boolean fullParse = false;
			if (parseMode != 2)
			{
				// METAR or full TAF; decode timestamp and parse whole report
				fullParse = true;
				// Indexed like the elements array; filled only by decodeTexts in mode 0.
				this.decodedTexts = new String[elements.length];
				parseTimestamp();
			}
			
			if (parseMode == 1)
			{
				// data may be present before first TAF element;
				// adds a separator to start the parsing
				scanner.nextElement();
				// The search starts at the separator's index, so the first token after the
				// timestamp always gets a separator element for the TAF body.
				this.parseElement(scanner, 7);
			}
			
			if (fullParse)
				parseTokens(scanner);
		} 
		catch(Exception e)
		{
			this.errorCount++;
		}
		finally
		{
			// In the finally block, so the texts are built in mode 0 even when parsing stopped on
			// an exception.
			scanner.reset();
			
			// in full decode mode, builds the element texts
			if (parseMode == 0)
			{
				this.decodeTexts();
			}
		}
		
	}
	
	
	public boolean isDecoded()
	{
		return this.parseMode == 0;
	}
	
    public void reset()
    {
		scanner = null;
		reportTime = null;
		validUntil = null;
		hasRemarks = false;
		flightCategory = R.string.FRI_UNKNOWN;
		correctionType = -1;
		flightCategoryIndex = -1;
		parseMode = 0;
		// zero-aligned
		lastElementIndex = 0;
		elementList.clear();
		decodedTexts = null;
		errorCount = 0;
		nestingDepth = 0;
    }
    
    public boolean hasErrors()
    {
    	// Also true when a token matched no element, since nestingDepth is then left raised.
    	return this.errorCount > 0 || this.nestingDepth > 0;
    }
	
	/**
	 * Only elements before the first separator get a text; each is stored in the slot of its
	 * prototype in the elements array.
	 */
	public void decodeTexts()
	{
		Iterator it = this.elementList.iterator();
		while (it.hasNext())
		{
			ReportElement cur = (ReportElement) it.next();
			if (cur instanceof SeparatorElement)
				// only the elements before the first separator are decoded
				break;
			for (int j = 0; j < elements.length; j++)
			{
				if (elements[j].equals(cur))
					this.decodedTexts[j] = cur.getSummary(ReportDecoder.appContext);
			}
		}
	}
	
	public boolean hasRemarksFlag()
	{
		return this.hasRemarks;
	}


	/**
	 * Returns the flight category of the station the report refers to.
	 * It is based on ceiling and visibility only; a custom set of thresholds can be applied
	 * with setThresholds.
	 * 
	 * @return the detected flight category
	 */
	public int getFlightCategory() {
		// Cached once known; an unknown result is computed again on every call.
		if (this.flightCategory == R.string.FRI_UNKNOWN)
			this.computeFlightCategory();
		return this.flightCategory;
	}

	public Date getReportTime() {
		
		return this.reportTime;
	}
	
	public int getAgeMinutes()
	{
		int age = 0;
		if (this.reportTime == null)
		{
			// no report time: treated as recent
			age = 0;
		}
		else
		{
			// return the age, assuming negative means we're a bit ahead, but still recent
			age = (int)((System.currentTimeMillis() - this.reportTime.getTime()) / 60000);
			// A report time slightly in the future is treated as current. Example: 90 minutes old
			// returns 90.
			if (age < 0)
				age = 0;
		}
		return age;
	}
	
	public boolean isValid()
	{
		// With no validity time the report is never valid.
		return this.validUntil != null ? new Date(System.currentTimeMillis()).before(this.validUntil) : false;
	}
	
	@Override
	public String toString() {
		return scanner.toString();
	}
}
