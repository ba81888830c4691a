/*
 * Runnable that EnableWifiTask posts to the UI thread; it reads the network name only when the
 * toast is shown.
 */
package com.weldezo.wifidroid;

import android.widget.Toast;

class WifiConnectedToast implements Runnable {
	final EnableWifiTask task;

	WifiConnectedToast(EnableWifiTask enableWifiTask) {
		task = enableWifiTask;
	}

	public void run() {
		Toast.makeText(task.activity, "Connected to " + task.activity.getNetworkName(),
				Toast.LENGTH_LONG).show();			
	}
}
