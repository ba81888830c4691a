/*
 * Reconciles the server settings held on the activity after any preference change. It copies the
 * vibrate flag, then runs two independent blocks: one when the stored port differs from the
 * activity's cached port, and one when the SSL flag differs from the cached flag. Each block sets
 * the URL protocol and applies rules based on port validity, SSL and whether the toggle button is
 * checked. These rules save a corrected port or restart the service, and several can fire in one
 * pass.
 */
package com.weldezo.wifidroid;

import android.content.SharedPreferences;
import android.util.Log;

class WifiSettingsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final WifiDroidActivity activity;

	WifiSettingsListener(WifiDroidActivity wifiDroidActivity) {
		activity = wifiDroidActivity;
	}

	/**
	 * The prefs and key arguments are ignored; every value is reread from activity.preferences, so
	 * a change to any key runs the whole check again.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		String sport = activity.preferences.getString("Port", "8080");
		boolean vibrate = activity.preferences.getBoolean("Vibrate", true);
		boolean security = activity.preferences.getBoolean("SSL", false);

		activity.vibrateEnabled = vibrate;
		Log.w("Port", activity.port);
		Log.w("Sport", sport);
		Log.w("Security", String.valueOf(activity.sslEnabled));
		Log.w("Security", String.valueOf(security));
		
		if (!sport.equals(activity.port)) {
			Log.w("Entering port changed", "values are");
			if (security) {
				WifiDroidActivity.setProtocol("https://");
			} else {
				WifiDroidActivity.setProtocol("http://");
			}
			
			// no SSL on port 8080 while stopped: save 8080
			if ((!security & activity.isPortValid(sport) & !activity.toggleButton.isChecked() & sport.equals("8080"))) {
				activity.savePort("8080");
			}
			
			// no SSL on port 8443: switch to 8080
			if (!security & (activity.isPortValid(sport) & !activity.toggleButton.isChecked() & sport.equals("8443")) | (activity.isPortValid(sport) & activity.toggleButton.isChecked() & sport.equals("8443") & !security)) {
				activity.savePort("8080");
				if (sport.equalsIgnoreCase("8443")) {
					activity.showHttpsPortToast();
				}
			}
			// running without SSL on a port other than 8080 and 8443: save it and restart
			if (!security & (activity.toggleButton.isChecked() & activity.isPortValid(sport) & !sport.equals("8080") & !sport.equals("8443"))) {
				activity.savePort(sport);
				activity.restartService();
			}
			
			// running without SSL on a port other than 8443: save it and restart
			if (!security & (activity.toggleButton.isChecked() & activity.isPortValid(sport) & !sport.equals("8443"))) {
				activity.savePort(sport);
				activity.restartService();
			}
			
			// SSL on a port other than 8443 while stopped: switch to 8443
			if (!sport.equals("8443") & (activity.isPortValid(sport) & !activity.toggleButton.isChecked()) & security) {
				activity.savePort("8443");
				activity.showPortChangeFailed();
			}
			
			// SSL on a port other than 8443 while running: switch to 8443 and restart
			if (!sport.equals("8443") & (activity.isPortValid(sport) & activity.toggleButton.isChecked()) & security) {
				activity.savePort("8443");
				activity.showPortChangeFailed();
				activity.restartService();
			}
			// invalid port with SSL: fall back to 8443
			if ((!activity.isPortValid(sport) & security) & !activity.toggleButton.isChecked() | (activity.toggleButton.isChecked() & !activity.isPortValid(sport) & security)) {
				activity.showInvalidPortToast(sport);
				activity.savePort("8443");
			}
			
			// invalid port without SSL: fall back to 8080
			if ((!security & !activity.isPortValid(sport) & !activity.toggleButton.isChecked() | activity.toggleButton.isChecked() & !activity.isPortValid(sport) & !security)) {
				activity.showInvalidPortToast(sport);
				activity.savePort("8080");
			}

			Log.w("Leaving port changed", "values are");

			// the port now saved, which is not sport where sport was refused
			activity.port = activity.preferences.getString("Port", "8080");
			Log.w("port", activity.port);
			Log.w("sport", sport);
		}

		// Runs after the port block, so sport here is still the value read at the start, not any
		// port that block saved.
		if (activity.sslEnabled != security) {
			if (security) {
				WifiDroidActivity.setProtocol("https://");
			} else {
				WifiDroidActivity.setProtocol("http://");
			}
			Log.w("Entering security changed", "values are");
			
			activity.sslEnabled = security;

			// SSL turned on while stopped: switch to 8443
			if (!sport.equals("8443") & (activity.isPortValid(sport) & !activity.toggleButton.isChecked()) & security) {
				activity.savePort("8443");
				activity.showPortChangeFailed();
			}
			
			// SSL turned off while stopped: switch to 8080
			if (!security & (activity.isPortValid(sport) & !activity.toggleButton.isChecked() & !sport.equals("8080"))) {
				activity.savePort("8080");
			}

			// SSL turned off while running: switch to 8080 and restart
			if (!security & (activity.isPortValid(sport) & activity.toggleButton.isChecked() & !sport.equals("8080"))) {
				activity.savePort("8080");
				activity.restartService();
			}

			// SSL turned on while running: switch to 8443 and restart
			if (!sport.equals("8443") & (activity.isPortValid(sport) & activity.toggleButton.isChecked() & security)) {
				activity.savePort("8443");
				activity.restartService();
			}

			// invalid port with SSL: fall back to 8443
			if ((!activity.isPortValid(sport) & security) & !activity.toggleButton.isChecked() | (activity.toggleButton.isChecked() & !activity.isPortValid(sport) & security)) {
				activity.showInvalidPortToast(sport);
				activity.savePort("8443");
			}
			// invalid port without SSL: fall back to 8080
			if ((!security & !activity.isPortValid(sport) & !activity.toggleButton.isChecked() | (activity.toggleButton.isChecked()) & !activity.isPortValid(sport) & !security)) {
				activity.showInvalidPortToast(sport);
				activity.savePort("8080");
			}

			Log.w("Leaving security changed", "values are");
			
			activity.sslEnabled = security;
			
			Log.w("security", String.valueOf(activity.sslEnabled));
			Log.w("rsecurity", String.valueOf(security));
		}
	}
}
