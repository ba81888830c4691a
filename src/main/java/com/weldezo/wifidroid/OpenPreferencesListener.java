/*
 * Dialog button handler that launches the PreferencesPanel activity with an explicit intent built
 * from the main activity.
 */
package com.weldezo.wifidroid;

import android.content.DialogInterface;
import android.content.Intent;

class OpenPreferencesListener implements DialogInterface.OnClickListener {
	final WifiDroidActivity activity;

	OpenPreferencesListener(WifiDroidActivity wifiDroidActivity) {
		activity = wifiDroidActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity,
				PreferencesPanel.class));
	}
}
