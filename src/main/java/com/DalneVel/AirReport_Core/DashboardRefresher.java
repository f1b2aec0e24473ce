/*
 * Each run either shows dialog 0, when the pro build is not enabled, or refreshes stale data and
 * redraws the list. It then posts the activity's refreshTask to run again 60,000 ms later.
 */
package com.DalneVel.AirReport_Core;

class DashboardRefresher implements Runnable {

	final DashboardActivity activity;

	DashboardRefresher(DashboardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (Settings.proVersion && !Settings.enabledFlag) {
			activity.showDialog(0);
		} else {
			activity.autoRefreshIfStale();
			activity.adapter.notifyDataSetChanged();
		}
		// Run again in one minute
		activity.handler.postDelayed(activity.refreshTask, 1000 * 60);
	}
}
