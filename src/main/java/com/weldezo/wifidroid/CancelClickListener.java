/*
 * Dialog button handler that cancels its dialog, which also fires any cancel listener the dialog
 * has.
 */
package com.weldezo.wifidroid;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final WifiDroidActivity activity;

	CancelClickListener(WifiDroidActivity wifiDroidActivity) {
		activity = wifiDroidActivity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
