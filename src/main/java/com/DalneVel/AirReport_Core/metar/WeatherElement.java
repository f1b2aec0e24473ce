package com.DalneVel.AirReport_Core.metar;

import android.content.Context;

import com.DalneVel.AirReport.R;

import java.util.Hashtable;

/**describes present weather phenomena (precipitation, obscuration and other codes).
 * Tokens are stored as received and decoded into text on request.<br>
 */
public class WeatherElement extends ReportElement { 

	/**
	 * Shared by all instances; maps each weather code to a string resource id.
	 */
	private static Hashtable codeNames = null;
	/**
	 * Holds up to four codes, one per parse call.
	 */
	private final String[] tokens;
	private int tokenCount = 0;
	private int decodeCount = 0;

	/**
	 * Creates an empty element, initializing the shared code table on first use.
	 */
	public WeatherElement()
	{
		tokens = new String[4];
		if (codeNames == null)
			initCodeNames();
	}




	/**
	 * Tokens are separated by ", ". An odd-length token starts with a one-character intensity
	 * sign. A descriptor (BC, SH, VC) is written after the code that follows it. Example: "-SHRA"
	 * gives the minus text, then the RA text, then the SH text.
	 */
	private StringBuffer appendDecoded(StringBuffer target, String token, Context appContext) {
		
		if(target.length()>0){
			target.append(", ");
		}

		if (token.startsWith("+FC"))
			target.append(appContext.getString(R.string.PLUSFC));
		else
		{
			int i = 0;
			int len = token.length();
			// odd length: there is a leading 1-char intensity sign
			if (len % 2 == 1)
			{
				Object o = codeNames.get(token.substring(0, 1));
				target.append(appContext.getString(((Integer) o).intValue()));
				i++;
			}
			for(; i < len ; i+=2){

				if(target.length()>0 && target.charAt(target.length()-1) != ' '){
					target.append(" ");
				}
				
				String mini = token.substring(i, i + 2);
				if ("BC SH VC".indexOf(mini) > -1)
				{
					// descriptor: decode the following code first
					
					Object o = codeNames.get(token.substring(i + 2, i + 4));
					target.append(appContext.getString(((Integer) o).intValue()));
					target.append(" ");
					i += 2;
				}
				
				Object o = codeNames.get(mini);
				target.append(appContext.getString(((Integer) o).intValue()));
			}
		}
		return target;
	}
	
	private static void initCodeNames()
	{
		codeNames = new Hashtable(35);		
		codeNames.put("-", Integer.valueOf(R.string.MINUS));
		codeNames.put("+", Integer.valueOf(R.string.PLUS));
		codeNames.put("VC", Integer.valueOf(R.string.VC));
		codeNames.put("MI", Integer.valueOf(R.string.MI));
		codeNames.put("BC", Integer.valueOf(R.string.BC));
		codeNames.put("SH", Integer.valueOf(R.string.SH));		
		codeNames.put("PR", Integer.valueOf(R.string.PR));
		codeNames.put("TS", Integer.valueOf(R.string.TS));
		codeNames.put("BL", Integer.valueOf(R.string.BL));
		codeNames.put("DR", Integer.valueOf(R.string.DR));			
		// precip
		codeNames.put("FZ", Integer.valueOf(R.string.FZ));
		codeNames.put("DZ", Integer.valueOf(R.string.DZ));
		codeNames.put("RA", Integer.valueOf(R.string.RA));
		codeNames.put("SN", Integer.valueOf(R.string.SN));
		codeNames.put("SG", Integer.valueOf(R.string.SG));
		codeNames.put("IC", Integer.valueOf(R.string.IC));
		codeNames.put("PL", Integer.valueOf(R.string.PL));
		codeNames.put("GR", Integer.valueOf(R.string.GR));
		codeNames.put("GS", Integer.valueOf(R.string.GS));
		codeNames.put("UP", Integer.valueOf(R.string.UP));
		// vis phen
		codeNames.put("BR", Integer.valueOf(R.string.BR));
		codeNames.put("FG", Integer.valueOf(R.string.FG));
		codeNames.put("FU", Integer.valueOf(R.string.FU));
		codeNames.put("VA", Integer.valueOf(R.string.VA));
		codeNames.put("SA", Integer.valueOf(R.string.SA));
		codeNames.put("HZ", Integer.valueOf(R.string.HZ));
		codeNames.put("PY", Integer.valueOf(R.string.PY));
		codeNames.put("DU", Integer.valueOf(R.string.DU));
		// other
		codeNames.put("SQ", Integer.valueOf(R.string.SQ));
		codeNames.put("SS", Integer.valueOf(R.string.SS));
		codeNames.put("DS", Integer.valueOf(R.string.DS));
		codeNames.put("PO", Integer.valueOf(R.string.PO));
		codeNames.put("FC", Integer.valueOf(R.string.FC));
		// Listed for completeness; appendDecoded decodes "+FC" through its startsWith check.
		codeNames.put("+FC", Integer.valueOf(R.string.PLUSFC));
		
	}

	@Override
	public String getLabel(Context k){
		return k.getString(R.string.WEATHER);
	}

	/**
	 * Returns a new, empty weather element. 
	 */
	@Override
	public ReportElement clone() {
		// Returns an empty element, so the prototype in ReportDecoder.elements never stores
		// tokens.
		return new WeatherElement();
	}

	@Override
	public boolean matches(ReportToken source, ReportDecoder d) {
		boolean found = false;
		int len = source.length();
		
		// should fail for lens not between 2 and 8 (inclusive)
		if (len < 2 || len > 8)
			return false;

		// if there are 3 or 5 chars, accept (and parse) a 1-char modifier
		if (len % 2 == 1 && (source.charAt(0) == '-' || source.charAt(0) == '+'))
			found = true;
		else
		{
			// Every two-character pair must be a known code: "TSRA" matches, "TSXX" does not, and
			// nor does "TSR", whose last char is no pair.
			for (int i = 0; i < source.length(); i += 2)
			{
				Object o = codeNames.get(source.substring(i, Math.min(i + 2, len)));
				if (o != null)
				{
					found = true;
				}
				else
					return false;
			}
		}
		return found;
	}

	@Override
	protected void setUnit(int t)
	{
		
	}
	
	
	@Override
	public int getUnit() {
		return -1;
	}

	@Override
	public String describe(Context appContext) {
		return this.getSummary(appContext);
	}

	
	/**
	 * Stores the token as received, one per parse call. The matches method must therefore
	 * be called before the parse method to filter valid codes.
	 */
	@Override
	public void parse(ReportToken source, ReportDecoder d)
	{
		this.tokens[this.tokenCount] = source.toString();
		this.tokenCount++;
	}

	@Override
	public String getSummary(Context appContext) {
		StringBuffer details = new StringBuffer();
		// Walks all four slots and skips the empty ones.
		for (int i = 0; i < this.tokens.length; i++)
		{
			if (this.tokens[i] != null)
				appendDecoded(details, this.tokens[i], appContext);
		}
		return details.toString();
	}

	@Override
	public int[] getUnitOptions() {
		return new int[0];
	}
	
	@Override
	public boolean equals(Object o) {
		// Any two weather elements are equal. This lets the decoder find the group's existing
		// weather element, and lets decodeTexts match it to its prototype slot.
		return o instanceof WeatherElement;
	}
}
