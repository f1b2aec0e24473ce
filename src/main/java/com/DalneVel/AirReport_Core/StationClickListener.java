/*
 * Toggles a station's selection on tap and keeps SelectActivity.selectedStations in step with
 * station.selected.
 */
package com.DalneVel.AirReport_Core;

import android.view.View;
import android.widget.AdapterView;

class StationClickListener implements AdapterView.OnItemClickListener {
	
	final SelectActivity activity;
	StationClickListener(SelectActivity activity){
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Station station = activity.stationAdapter.getItem(position);
		// In delete mode a selected station is added. Outside it an unselected one is added only
		// when isLevelAllowed returns false for stationCount plus picks plus one (e.g. 3 + 2 + 1 =
		// 6); otherwise dialog 1 shows and nothing changes. Every other case removes the station.
		if (activity.isDeleting == station.selected) {
			if (activity.isDeleting || (!SelectActivity.isLevelAllowed(activity.stationCount + activity.selectedStations.size()+1))) {
				activity.selectedStations.add(station);
			} else {
				//Show a dialog telling the user they can no longer select more stations
				activity.showDialog(1);
				return;
			}
		} else {
			activity.selectedStations.remove(station);
		}
		station.selected = !station.selected;
		activity.stationAdapter.notifyDataSetChanged();
		activity.updateActionButton();
	}

}
