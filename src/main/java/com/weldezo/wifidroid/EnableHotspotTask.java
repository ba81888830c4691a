package com.weldezo.wifidroid;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

public class EnableHotspotTask extends AsyncTask<Void, Void, Void> {
	final WifiDroidActivity activity;
	int orientation;

	public EnableHotspotTask(WifiDroidActivity wifiDroidActivity) {
		activity = wifiDroidActivity;
	}

	private Void waitForHotspot(Void... params) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		long startTimeStamp = System.currentTimeMillis() / 1000;
		long currTimeStamp = System.currentTimeMillis() / 1000;

		// Polls continuously without pausing. Timestamps are whole seconds, so the limit trips
		// once the second counter has moved by 8, which can be slightly under eight real seconds.
		do {
			currTimeStamp = System.currentTimeMillis() / 1000;
			if (!WifiDroidActivity.getIpAddress().equals("0.0.0.0")) {
				activity.runOnUiThread(new HotspotActivatedToast(this));
				break;
			}
			if ((currTimeStamp - startTimeStamp) >= 8) {
				activity.runOnUiThread(new HotspotFailedToast(this));
				break;
			}

		} while (true);
		return null;
	}

	private void finishHotspotEnable(Void result) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return waitForHotspot(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishHotspotEnable(result);
	}

	@Override
	protected void onPreExecute() {
		orientation = activity.getResources().getConfiguration().orientation;

		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage("Enabling HotSpot...");
		activity.progressDialog.setIndeterminate(true);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();
	}
}
