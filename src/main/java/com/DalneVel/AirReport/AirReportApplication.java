/*
 * Application class that, when the process starts, loads the shared settings through the static
 * Settings.loadSettings call before any activity opens.
 */
package com.DalneVel.AirReport;

import android.app.Application;

import com.DalneVel.AirReport_Core.Settings;

public class AirReportApplication extends Application {
	
	private Settings core = new Settings();
	
	public void onCreate()
	{
		super.onCreate();
		
		// Do AirReport_Core base class initialisation
		Settings.loadSettings(this,false);
	}
}
