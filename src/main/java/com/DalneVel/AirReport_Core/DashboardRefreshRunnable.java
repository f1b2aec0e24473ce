package com.DalneVel.AirReport_Core;

import android.widget.Toast;

class DashboardRefreshRunnable implements Runnable
{
	final DashboardActivity activity;

	private final String error;

	DashboardRefreshRunnable(DashboardActivity dashboardActivity, String error)
	{
		this.activity = dashboardActivity;
		this.error = error;
	}

	@Override
	public void run()
	{
		activity.updateHeader(false);
		activity.adapter.setStations(activity.store.getActiveStations());
		// An error marks a failed update: it is announced and the missing count is reset.
		// Otherwise stale stations are counted again.
		if (error != null)
		{
			activity.missingCount = 0;
			Toast.makeText(activity, error, Toast.LENGTH_LONG)
					.show();
		}
		else
		{
			activity.missingCount = activity.countStale();
		}
	}
}
