/*
 * Dialog button handler that opens the system WiFi settings screen through the standard
 * ACTION_WIFI_SETTINGS intent, so the user can connect there.
 */
package com.weldezo.wifidroid;

import android.content.DialogInterface;
import android.content.Intent;

class OpenWifiSettingsListener implements DialogInterface.OnClickListener {
	final WifiDroidActivity activity;

	OpenWifiSettingsListener(WifiDroidActivity wifiDroidActivity) {
		activity = wifiDroidActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		activity.startActivity(intent);
	}
}
