/*
 * Runnable that EnableHotspotTask posts to the UI thread to show a long toast once the hotspot has
 * an address.
 */
package com.weldezo.wifidroid;

import android.widget.Toast;

class HotspotActivatedToast implements Runnable {
	final EnableHotspotTask task;

	HotspotActivatedToast(EnableHotspotTask enableHotspotTask) {
		task = enableHotspotTask;
	}

	public void run() {
		Toast.makeText(task.activity, "HotSpot Activated",
				Toast.LENGTH_LONG).show();			
	}
}
