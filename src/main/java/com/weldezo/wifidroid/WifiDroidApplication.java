/*
 * Holds application-wide static state: the instance set in onCreate, the bundle that carries
 * sharing state between activity instances, and an activity-visible flag. getInstance throws
 * IllegalStateException if it is called before the application's onCreate has run.
 */
package com.weldezo.wifidroid;

import android.app.Application;
import android.os.Bundle;

public class WifiDroidApplication extends Application {

	private static WifiDroidApplication instance = null;
	private static Bundle savedBundle = null;
	private static boolean activityVisible = false;

	public static WifiDroidApplication getInstance() {
		checkCreated();
		return instance;
	}

	public static void setSavedBundle(Bundle bundle) {
		savedBundle = bundle;

	}

	public static void setActivityVisible(boolean visible) {
		activityVisible = visible;

	}

	public static Bundle getSavedBundle() {
		return savedBundle;

	}

	private static void checkCreated() {
		if (instance == null)
			throw new IllegalStateException("Application not created yet!");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

}
