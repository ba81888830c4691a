/*
 * Exit button handler: closes the dialog, sends the app's task to the background, then finishes
 * the activity.
 */
package com.weldezo.wifidroid;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final WifiDroidActivity activity;

	ExitClickListener(WifiDroidActivity wifiDroidActivity) {
		activity = wifiDroidActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.moveTaskToBack(true);
		activity.finish();
	}
}
