/*
 * Dialog button handler that only dismisses its dialog; unlike cancel, it fires no cancel
 * listener.
 */
package com.weldezo.wifidroid;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final WifiDroidActivity activity;

	DismissClickListener(WifiDroidActivity wifiDroidActivity) {
		activity = wifiDroidActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
