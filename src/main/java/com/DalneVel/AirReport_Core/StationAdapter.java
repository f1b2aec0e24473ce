/*
 * Supplies station rows to a list and builds home-screen widget views for one station. getView
 * picks one of three row layouts from displayMode and layoutMode, and reuses a recycled row only
 * when its tag names the same layout. The raw, decoded and widget builders share friIdFor for the
 * flight-category icon, formatLabel for the label, and DetailActivity for age text and colour.
 * Dragging a row reorders the backing Vector and writes the new order to StationDatabase.
 */
package com.DalneVel.AirReport_Core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.DalneVel.AirReport.R;
import com.DalneVel.AirReport_Core.metar.ReportDecoder;

import java.util.Vector;

public class StationAdapter extends BaseAdapter implements com.DalneVel.AirReport_Core.Utilities.DragAndDropListener {

	/**
	 * The adapter's own list: setStations copies into it, and getStations hands out this same live
	 * instance.
	 */
	private final Vector stations; 
    
    private final LayoutInflater inflater;	
    private Context context = null;
	
	/**
	 * layoutMode starts at 1, the decoded layout, when displayMode is 0.
	 */
	private int displayMode, layoutMode = 1;
	private boolean nameFirst = true;
		
	/**
	 * The row picked in displayMode 4; -1 means none.
	 */
	private int selectedIndex = -1;
		
	public StationAdapter(Context context, int displayMode){
		inflater=LayoutInflater.from(context);
		stations  = new Vector();
		this.context = context;
		setDisplayMode(displayMode);
	}

	/**
	 * A null report, or any category outside the four known strings, maps to the unknown icon;
	 * e.g. a report returning R.string.FRI_IFR gives R.id.fri_ifr.
	 */
	private static int friIdFor(ReportDecoder report) {
		// Work out which flight category this report falls in to, and return the matching view id
		int id = R.id.fri_unk;
		
		if (report != null){
			switch (report.getFlightCategory()) {
				case R.string.FRI_VFR:
					id = R.id.fri_vfr;
					break;
				case R.string.FRI_MVFR:
					id = R.id.fri_mvfr;
					break;
				case R.string.FRI_IFR:
					id = R.id.fri_ifr;
					break;
				case R.string.FRI_LIFR:
					id = R.id.fri_lifr;
					break;	        
				default:
					id = R.id.fri_unk;
					break;
			}
		}
		return id;
	}
    
	private View getDecodedView(int pos, View convertView, ViewGroup parent)	{

	    View v;
	    // The tag holds the layout id the row was inflated from, so a row built for the raw or
	    // simple layout is never reused here, where its views would be missing.
	    if(convertView==null || (Integer)(convertView.getTag()) != R.layout.decodedmetarlistitem) {
	        v=inflater.inflate(R.layout.decodedmetarlistitem,null);
	        v.setTag(Integer.valueOf(R.layout.decodedmetarlistitem));
	    } else {
	        v=convertView;
	    }
	    
	    Station station = getItem(pos);
	    boolean hasMetar = station.hasPrimaryReport();
	    // Without a primary report, report stays null, and every use below is guarded by hasMetar.
	    ReportDecoder report = hasMetar? station.getPrimaryReport() : null;
	    
		bindFriIcons(station, v);
	    
	    TextView dWind = (TextView)v.findViewById(R.id.decoded_wind);
	    TextView dTemp = (TextView)v.findViewById(R.id.decoded_temp);
	    TextView dPres = (TextView)v.findViewById(R.id.decoded_pressure);
	    TextView dCsky = (TextView)v.findViewById(R.id.decoded_cloud);
	    TextView dVsby = (TextView)v.findViewById(R.id.decoded_vis);
	    TextView dWthr = (TextView)v.findViewById(R.id.decoded_weather);
	    TextView dAge = (TextView)v.findViewById(R.id.age);	    
	    TextView label = (TextView)v.findViewById(R.id.icao);
	    
	    // -1 stands for no report and is still passed to ageColor to pick a colour.
	    int age = hasMetar? report.getAgeMinutes() : -1;
	    
	    dAge.setText(hasMetar? DetailActivity.ageText(age, context) : "");
	    dAge.setTextColor(DetailActivity.ageColor(age));

	    
	    // decodedTexts slots as used here: 0 cloud, 1 pressure, 3 temperature, 4 visibility, 5
	    // weather, 6 wind. With no report, only the cloud line shows No Data.
	    dWind.setText(hasMetar? report.decodedTexts[6] : "");
	    dTemp.setText(hasMetar? report.decodedTexts[3] : "");
	    dPres.setText(hasMetar? report.decodedTexts[1] : "");
	    dCsky.setText(hasMetar? report.decodedTexts[0] : "No Data");
	    dVsby.setText(hasMetar? report.decodedTexts[4] : "");
	    dWthr.setText(hasMetar? report.decodedTexts[5] : "");	    

	    label.setText(formatLabel(station, nameFirst));
	    
	    return v;
	}
	
	/**
	 * buildWidget uses this layout for state 2.
	 */
	private static RemoteViews updatingWidget(Context context){
		return  new RemoteViews(context.getPackageName(), R.layout.widgetupdating);
	}
	
	/**
	 * Shows the report's text, or No Data when there is no report.
	 */
	private static RemoteViews rawWidget(Context context, Station station, boolean nameFirst){
		RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.widgetraw);

	    boolean hasMetar = station.hasPrimaryReport();
	    ReportDecoder report = hasMetar? station.getPrimaryReport() : null;
	    
	    rview.setTextViewText(R.id.raw_metar, hasMetar? report.toString() : "No Data");
	    
	    return rview;
	}
	
	/**
	 * State 2 gives the updating layout and skips the icon and message steps. Any other state
	 * gives the decoded or raw layout, shows one FRI icon, and shows widgetmessage only for state
	 * 3. Age and label are set on every layout, the updating one included.
	 */
	public static RemoteViews buildWidget(Context context, Station station, boolean decoded, boolean nameFirst, int state){
		RemoteViews rview;
		// Looked up once so the icon and age steps use the same report; null when the station has
		// none.
		ReportDecoder report = station.hasPrimaryReport()? station.getPrimaryReport() : null;

		boolean update = state == 2;

		if (update){
			rview = updatingWidget(context);
		} else {			
			if (decoded){
				rview = decodedWidget(context, station, nameFirst);
			} else {
				rview = rawWidget(context, station, nameFirst);
			}

			setFriVisibility(rview, report);
			setMessageVisibility(rview, state);
		}		
		setDecodedDetails(rview, report, station, context, nameFirst);
		
		return rview;
	}
	
	/**
	 * With name "N", ICAO "I" and IATA "A", this gives "N - I/A" name first, or "I/A - N"
	 * otherwise. A null IATA drops "/A".
	 */
	public static String formatLabel(Station station, boolean nameFirst) {
		StringBuffer out = new StringBuffer();
		if (nameFirst) {
			out.append(station.name);
			out.append(" - ");
			out.append(station.icao);
			if (station.iata != null) {
				out.append("/");
				out.append(station.iata);
			}
		} else {
		    out.append(station.icao);
		    if (station.iata != null) {
		    		out.append("/");
			    	out.append(station.iata);
		    } 
		    out.append(" - ");
		    out.append(station.name);
		}
		return out.toString();
	}

	private static void setMessageVisibility(RemoteViews rview, int state) {
		rview.setViewVisibility(R.id.widgetmessage, state == 3 ? View.VISIBLE : View.GONE);
	}

	/**
	 * friIdFor returns one of the five ids, so exactly one icon ends up visible and the other four
	 * are GONE.
	 */
	private static void setFriVisibility(RemoteViews rview, ReportDecoder report) {
		int friId = friIdFor(report);
		rview.setViewVisibility(R.id.fri_unk, R.id.fri_unk == friId ? View.VISIBLE : View.GONE);
		rview.setViewVisibility(R.id.fri_lifr, R.id.fri_lifr == friId ? View.VISIBLE : View.GONE);
		rview.setViewVisibility(R.id.fri_ifr, R.id.fri_ifr == friId ? View.VISIBLE : View.GONE);
		rview.setViewVisibility(R.id.fri_mvfr, R.id.fri_mvfr == friId ? View.VISIBLE : View.GONE);		
		rview.setViewVisibility(R.id.fri_vfr, R.id.fri_vfr == friId ? View.VISIBLE : View.GONE);
	}

	private static void setDecodedDetails(RemoteViews rview, ReportDecoder report, Station station,
			Context context, boolean nameFirst) {

		// A missing report shows an empty age in the -1 colour, while the label always comes from
		// the station.
		boolean hasMetar = report != null;
		int age = hasMetar? report.getAgeMinutes() : -1;
		rview.setTextViewText(R.id.age, hasMetar? DetailActivity.ageText(age, context) : "");
		rview.setTextColor(R.id.age, DetailActivity.ageColor(age));
		rview.setTextViewText(R.id.icao, formatLabel(station, nameFirst));
	}

	/**
	 * Applies the same one-visible-icon rule as setFriVisibility to an inflated row, which must
	 * hold all five icon views.
	 */
	protected static void bindFriIcons(Station station, View v) {

		// friIdFor accepts null and maps it to the unknown icon.
		int friId = friIdFor(station.getPrimaryReport());
		
		TextView unk = (TextView)v.findViewById(R.id.fri_unk);
		unk.setVisibility(R.id.fri_unk == friId ? View.VISIBLE : View.GONE);

		TextView lr = (TextView)v.findViewById(R.id.fri_lifr);
		lr.setVisibility(R.id.fri_lifr == friId ? View.VISIBLE : View.GONE);
		
		TextView ir = (TextView)v.findViewById(R.id.fri_ifr);
		ir.setVisibility(R.id.fri_ifr == friId ? View.VISIBLE : View.GONE);
		
		TextView mr = (TextView)v.findViewById(R.id.fri_mvfr);
		mr.setVisibility(R.id.fri_mvfr == friId ? View.VISIBLE : View.GONE);
		
		TextView vr = (TextView)v.findViewById(R.id.fri_vfr);
		vr.setVisibility(R.id.fri_vfr == friId ? View.VISIBLE : View.GONE);
	}
	
	private View getRawView(int pos, View convertView, ViewGroup parent)	{

	    Station station = getItem(pos);	    
	    boolean hasReport = station.hasPrimaryReport();
	    ReportDecoder report = hasReport? station.getPrimaryReport() : null;
	    
	    View v;
	    // Same layout-tag check as the decoded row, here against the raw layout.
	    if(convertView==null || (Integer)(convertView.getTag()) != R.layout.rawmetarlistitem){
	        v=inflater.inflate(R.layout.rawmetarlistitem,null);
	        v.setTag(Integer.valueOf(R.layout.rawmetarlistitem));
	    } else {
	        v=convertView;
	    }
	    
	    TextView metar = (TextView)v.findViewById(R.id.raw_metar);
	    metar.setText(hasReport? report.toString() : "No Data");
	    
		bindFriIcons(station, v);
	    
	    TextView dateText = (TextView)v.findViewById(R.id.age);
	    int age = hasReport? report.getAgeMinutes() : -1;
		dateText.setText(hasReport? DetailActivity.ageText(age, context) : "");
		dateText.setTextColor(DetailActivity.ageColor(age));
	    
	    TextView label = (TextView)v.findViewById(R.id.icao);
	    label.setText(formatLabel(station, nameFirst));
	    
	    return v;
	}

	private static RemoteViews decodedWidget(Context context, Station station, boolean nameFirst) {
	    
		// Uses the same decodedTexts slots as the decoded list row.
		RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.widget);
		
	    boolean hasMetar = station.hasPrimaryReport();
	    ReportDecoder report = hasMetar? station.getPrimaryReport() : null;

		rview.setTextViewText(R.id.decoded_wind, hasMetar? report.decodedTexts[6] : "");
		rview.setTextViewText(R.id.decoded_temp, hasMetar? report.decodedTexts[3] : "");
		rview.setTextViewText(R.id.decoded_pressure, hasMetar? report.decodedTexts[1] : "");
		rview.setTextViewText(R.id.decoded_cloud, hasMetar? report.decodedTexts[0] : "No Data");
		rview.setTextViewText(R.id.decoded_vis, hasMetar? report.decodedTexts[4] : "");
		rview.setTextViewText(R.id.decoded_weather, hasMetar? report.decodedTexts[5] : "");
	    
	    return rview;
	}

	public static int getWidgetContainerId() {
		return R.id.llwidget;
	}

	private View getSimpleView(int pos, View convertView, ViewGroup parent)	{

	    View v;
	    if(convertView==null || (Integer)(convertView.getTag()) != R.layout.simplelistitem) {
	        v=inflater.inflate(R.layout.simplelistitem,null);
	        v.setTag(Integer.valueOf(R.layout.simplelistitem));
	    } else {
	        v=convertView;
	    }
	    
	    Station station = getItem(pos);
	    
	    TextView deleteIcon = (TextView)v.findViewById(R.id.sli_icon);
	    TextView city = (TextView)v.findViewById(R.id.sli_city);
	    TextView label = (TextView)v.findViewById(R.id.sli_icao);
	    
	    // In mode 3, selected stations show delete_off and the rest delete_on. In mode 4, only the
	    // row at selectedIndex is ticked, so one pick at a time. In any other mode the box follows
	    // station.selected. E.g. mode 4 with selectedIndex 2 ticks row 2 only.
	    deleteIcon.setBackgroundResource(displayMode == 3 ? (station.selected ? R.drawable.btn_delete_off : R.drawable.btn_delete_on) 
	    		: displayMode == 4 ? (pos == selectedIndex ? R.drawable.btn_check_on : R.drawable.btn_check_off) 
	    		: (station.selected ? R.drawable.btn_check_on : R.drawable.btn_check_off));	    
	    label.setText(formatLabel(station, nameFirst));
	    city.setText(station.locationName);
	        
		return v;
	}
	
	/**
	 * Returns the live Vector; changes made through it don't call notifyDataSetChanged.
	 */
	public Vector getStations(){
		return stations;
	}
	
	public void setDisplayMode(int mode){
		if (displayMode != mode){
			displayMode = mode;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemMoved(int oldPosition, int newPosition) {
		// Removes first and then inserts, so newPosition counts in the shortened list: [A,B,C]
		// moving 0 to 2 gives [B,C,A]. The new order is then stored through updateMappingOrder.
		if (oldPosition!=newPosition){
			Station station = (Station) stations.remove(oldPosition);
			stations.insertElementAt(station, newPosition);
			notifyDataSetChanged();
			StationDatabase.getInstance(context).updateMappingOrder(stations);
		}
	}
	
	/**
	 * Copies the given station references in, so later changes to the caller's Vector don't reach
	 * the adapter.
	 */
	public void setStations(Vector stations) {
		this.stations.clear();
		this.stations.addAll(stations);
		notifyDataSetChanged();
	}

	/**
	 * Only stores the flag; rows show it as getView rebinds them.
	 */
	public void setNameFirst(boolean nameFirst) {
		this.nameFirst = nameFirst;
		
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Notifies only on an actual change, which makes getView pick the matching layout.
	 */
	public void setLayoutMode(int layoutMode) {
		if (this.layoutMode != layoutMode) {
			this.layoutMode = layoutMode;
			notifyDataSetChanged();
		}
	}

	public Station getItem(int position) {
		return (Station) stations.elementAt(position);
	}

	public void setSelectedIndex(int selectedIndex) {
		// Out-of-range values, -1 included, are ignored and leave the old index in place.
		if (selectedIndex >= 0 && selectedIndex < stations.size()){
			this.selectedIndex = selectedIndex;
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return stations.size();
	}

	/**
	 * Ids are positions, so they shift after a drag reorder.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int pos, View convertView, ViewGroup parent){
		// Raw rows need displayMode 0 with layoutMode 0, and decoded rows need displayMode 0 with
		// layoutMode 1; every other pair, e.g. displayMode 3, gets the simple row.
		if (displayMode == 0 && layoutMode == 0) 
	    	return getRawView(pos, convertView, parent);
		else if (displayMode == 0 && layoutMode == 1)
			return getDecodedView(pos, convertView, parent);
	    else
	    	return getSimpleView(pos, convertView, parent);
	}

}
