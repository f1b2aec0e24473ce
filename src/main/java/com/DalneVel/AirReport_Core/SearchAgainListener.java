/*
 * Handles the search instructions' Again button by removing managed dialog 2, so the next
 * showDialog(2) rebuilds it.
 */
package com.DalneVel.AirReport_Core;

import android.view.View;

class SearchAgainListener implements View.OnClickListener {

	final SelectActivity selectActivity;

	SearchAgainListener(SelectActivity selectActivity) {
		this.selectActivity = selectActivity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		selectActivity.removeDialog(2);
	}
}
