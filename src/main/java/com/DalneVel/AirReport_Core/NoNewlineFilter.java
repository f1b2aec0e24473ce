/*
 * Rejects any edit whose text holds a carriage return or line feed, and blocks insertions once the
 * field already has 20 or more characters.
 */
package com.DalneVel.AirReport_Core;

import android.text.InputFilter;
import android.text.Spanned;

class NoNewlineFilter implements InputFilter {
	
	final DashboardActivity activity;
	NoNewlineFilter(DashboardActivity activity){
		this.activity = activity;
	}

	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		
		// A deletion (empty source) or a field under 20 characters goes on to the newline scan;
		// e.g. typing into a 25-character field returns "" and is dropped.
		if (end-start==0 || dest.length() < 20){
			for (int i=0; i<source.length();i++){
				if (source.charAt(i) == '\r' || source.charAt(i) == '\n') {
					return "";
				}
			}
			
			// null keeps the edit as typed.
			return null;
		}
		return "";
	}

}
