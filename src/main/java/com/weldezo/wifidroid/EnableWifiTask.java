package com.weldezo.wifidroid;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

public class EnableWifiTask extends AsyncTask<Void, Void, Void> {
	final WifiDroidActivity activity;
	int orientation;

	public EnableWifiTask(WifiDroidActivity wifiDroidActivity) {
		activity = wifiDroidActivity;
	}

	private Void waitForWifi(Void... params) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		long startTimeStamp = System.currentTimeMillis() / 1000;
		long currTimeStamp = System.currentTimeMillis() / 1000;

		do {
			WifiDroidActivity.wifiManager.setWifiEnabled(true);
			currTimeStamp = System.currentTimeMillis() / 1000;
			if (!WifiDroidActivity.getIpAddress().equals("0.0.0.0")) {
				WifiDroidActivity.wifiManager.setWifiEnabled(true);
				activity.runOnUiThread(new WifiConnectedToast(this));
				break;
			}
			// Whole-second timestamps, so this trips once the second counter has moved by 15,
			// possibly a little under fifteen real seconds.
			if ((currTimeStamp - startTimeStamp) >= 15) {
				activity.runOnUiThread(new WifiFailedToast(this));
				break;
			}

		} while (true);
		return null;
	}

	private void finishWifiEnable(Void result) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return waitForWifi(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishWifiEnable(result);
	}

	@Override
	protected void onPreExecute() {
		orientation = activity.getResources().getConfiguration().orientation;

		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage("Enabling WiFi.Please wait...");
		activity.progressDialog.setIndeterminate(true);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();
	}
}
