/*
 * Handles the confirm button of the new-dashboard name dialog. It adds the typed name to the store
 * unless a dashboard with that name already exists, switches to it, and removes the dialog so it
 * is built fresh next time.
 */
package com.DalneVel.AirReport_Core;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Vector;

/**
 * Saves a new Dashboard and switches to it
 */
class NewDashboardClickListener implements DialogInterface.OnClickListener
{
	final DashboardActivity activity;
	private final EditText inputText;

	NewDashboardClickListener(DashboardActivity dashboardActivity,
			EditText inputText)
	{
		this.activity = dashboardActivity;
		this.inputText = inputText;
	}

	@Override
	public void onClick(DialogInterface d, int which)
	{
		Vector dashboards = activity.store.getDashboards();
		String name = inputText.getText().toString();
		boolean duplicate = false;
		// The comparison ignores case, so "main" counts as a copy of "MAIN" and no second row is
		// added.
		for (String dashboard : (Vector<String>)dashboards)
		{
			if (dashboard.equalsIgnoreCase(name))
			{
				duplicate = true;
			}
		}
		if (!duplicate)
		{
			activity.store.addDashboard(name);
		}
		// The switch happens whether or not a new row was added.
		activity.changeDashboard(name);
		activity.removeDialog(DashboardActivity.DIALOG_DASHNAME);
	}
}
