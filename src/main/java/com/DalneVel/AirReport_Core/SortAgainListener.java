package com.DalneVel.AirReport_Core;

import android.view.View;

class SortAgainListener implements View.OnClickListener {
	final DashboardActivity activity;

	SortAgainListener(final DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// Dialog id 3 must match the id this dialog was shown with.
		activity
				.removeDialog(3);

	}
}
