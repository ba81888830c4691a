/*
 * Runnable that EnableHotspotTask posts to the UI thread when no address appears within eight
 * seconds.
 */
package com.weldezo.wifidroid;

import android.widget.Toast;

class HotspotFailedToast implements Runnable {
	final EnableHotspotTask task;

	HotspotFailedToast(EnableHotspotTask enableHotspotTask) {
		task = enableHotspotTask;
	}

	public void run() {
		Toast.makeText(task.activity, "Could not connect.Try again.",
				Toast.LENGTH_LONG).show();			

	}
}
