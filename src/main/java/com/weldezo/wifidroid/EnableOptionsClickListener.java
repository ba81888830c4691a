/*
 * Handles a choice from a list of network options by matching the clicked item's text, ignoring
 * case, against three labels: enable WiFi, enable the hotspot, or start sharing without a network.
 */
package com.weldezo.wifidroid;

import android.content.DialogInterface;

class EnableOptionsClickListener implements DialogInterface.OnClickListener {
	final WifiDroidActivity activity;
	private final CharSequence[] items;

	EnableOptionsClickListener(WifiDroidActivity wifiDroidActivity, CharSequence[] cs) {
		activity = wifiDroidActivity;
		items = cs;
	}

	public void onClick(DialogInterface dialog, int which) {

		if (items[which].toString().equalsIgnoreCase("Enable WiFi")) {
			new EnableWifiTask(activity).execute();
		}

		if (items[which].toString().equalsIgnoreCase("Enable HotSpot")) {
			// Replaces the activity's networkHelper, asks it to enable the access point, then
			// waits for an address in EnableHotspotTask.
			activity.networkHelper = new WifiApManager(activity.getApplicationContext());
			activity.networkHelper.setApEnabled(null, true);
			new EnableHotspotTask(activity).execute();
		}
		if (items[which].toString().equalsIgnoreCase("Ignore and Start Service")) {
			activity.toggleButton.setChecked(true);
			// start the service without a network
			activity.startSharing();
		}
	}
}
