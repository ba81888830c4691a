/*
 * Starts or stops sharing from the activity's toggle button, vibrating for 100 ms first when the
 * activity allows it.
 */
package com.weldezo.wifidroid;

import android.view.View;

class WifiToggleListener implements View.OnClickListener {

	final WifiDroidActivity activity;
	WifiToggleListener(WifiDroidActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		if (activity.toggleButton.isChecked()) {
			if(!(WifiDroidActivity.getIpAddress().equalsIgnoreCase("0.0.0.0")))
			{
				if (activity.vibrateEnabled == true)
				{
					activity.vibrator.vibrate(100);
				}
				activity.startSharing();
			}
			else
			{
				activity.toggleButton.setChecked(false);
				activity.showConnectionDialog();
				return;
			}
		}
		if (!activity.toggleButton.isChecked()) {
			if (activity.vibrateEnabled == true)
			{
				activity.vibrator.vibrate(100);
			}
			activity.stopSharing();
		}
	}



}
