/*
 * Runnable that EnableWifiTask posts to the UI thread when no address appears within fifteen
 * seconds.
 */
package com.weldezo.wifidroid;

import android.widget.Toast;

class WifiFailedToast implements Runnable {
	final EnableWifiTask task;

	WifiFailedToast(EnableWifiTask enableWifiTask) {
		task = enableWifiTask;
	}

	public void run() {
		Toast.makeText(task.activity, "Could not connect.Try again.",
				Toast.LENGTH_LONG).show();			

	}
}
