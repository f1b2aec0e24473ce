/*
 * Fetches reports in the background with MetarFetcher and joins them into one text. On the UI
 * thread it stores that text for getResult and hands it to an attached HistoryActivityDialog.
 */
package com.DalneVel.AirReport_Core;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.DalneVel.AirReport_Core.Services.MetarFetcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class HistoryTask extends AsyncTask {
	private String result = null;
	private Activity activity=null;

	public String getResult(){
		return result;
	}

	protected String loadHistory(String ... vals) {
		try{	
			List metars = new ArrayList();
			List loadErrors = new ArrayList();
			
			StringBuilder out = new StringBuilder();
			
			MetarFetcher fetcher = new MetarFetcher(activity);
			// vals[0] and vals[1] go to fetchUrl as they are, and the raw response lands in out.
			fetcher.fetchUrl(vals[0], out, vals[1]);
			fetcher.parseReports(out, 1, metars, loadErrors);
			
			// out is reused for the joined text, so it is emptied once parsing is done.
			out.setLength(0);
			
			Iterator i = metars.iterator();
			while(i.hasNext()){
				String metar = (String)i.next();
				// Each report is followed by a blank line, e.g. reports A and B give A, blank
				// line, B, blank line.
				out.append(metar+"\n\n");
			}

			return out.toString();
		} catch (Exception e){
			Log.d("AIRREPORT", "HISTORY FAILED: "+e.toString());
			// On any failure the exception's message becomes the result, so it is shown in place
			// of reports.
			return e.getLocalizedMessage();
		}
	}
	
	public void attachActivity(Activity activity){
		this.activity = activity;		
	}
	
	protected void showResult(String metar) {
		result = metar;
		// With no activity attached the result is only stored; an attached one must be a
		// HistoryActivityDialog for the cast.
		if (activity != null ){
			((HistoryActivityDialog)activity).showResult(result);
		}
	}
	@Override
	protected Object doInBackground(Object... arg0) {
		return loadHistory((String[])arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String)result);
	}

}
