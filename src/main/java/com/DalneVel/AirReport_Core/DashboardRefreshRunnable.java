package com.DalneVel.AirReport_Core;

import android.widget.Toast;

class DashboardRefreshRunnable implements Runnable
{
	final DashboardActivity activity;

	private final String dashboardName;

	DashboardRefreshRunnable(DashboardActivity dashboardActivity, String name)
	{
		this.activity = dashboardActivity;
		this.dashboardName = name;
	}

	@Override
	public void run()
	{
		activity.updateHeader(false);
		activity.adapter.setStations(activity.store.getActiveStations());
		// A name marks a dashboard switch: it is announced and the missing count is reset.
		// Otherwise stale stations are counted again.
		if (dashboardName != null)
		{
			activity.missingCount = 0;
			Toast.makeText(activity, dashboardName, Toast.LENGTH_LONG)
					.show();
		}
		else
		{
			activity.missingCount = activity.countStale();
		}
	}
}
