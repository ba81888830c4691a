/*
 * Redeploys the web files in the background. onPreExecute shows a modal, non-cancelable progress
 * dialog. doInBackground deletes any existing ".wifidroid" folder under the activity's storage
 * path and copies the bundled assets again. onPostExecute dismisses the dialog. Screen orientation
 * is fixed while copying and handed back to the sensor afterwards.
 */
package com.weldezo.wifidroid;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import java.io.File;

public class DeployFilesTask extends AsyncTask <Void,Void,Void> {
	int orientation;
	final WifiDroidActivity activity;

	public DeployFilesTask(WifiDroidActivity wifiDroidActivity) {
		activity = wifiDroidActivity;
	}

	private Void deployFiles(Void... params) {
		File wwwroot = new File(activity.storagePath + "/" + ".wifidroid");

		// Clearing first matters because the copier skips any directory that already exists.
		if (wwwroot.isDirectory() & wwwroot.exists()) {
			// delete existing files before deploying
			FileOperations fileop = new FileOperations(activity.appContext);
			fileop.deleteRecursive(wwwroot);
		}

		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		activity.assetCopier = new AssetCopier(activity);
		activity.assetCopier.copyWifiDroidAssets();
		return null;
	}

	private void finishDeploy(Void result) {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return deployFiles(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishDeploy(result);
	}

	@Override
	protected void onPreExecute() {
		orientation = activity.getResources().getConfiguration().orientation;

		activity.loadingDialog = new ProgressDialog(activity);
		activity.loadingDialog.setMessage("Deploying Files...");
		activity.loadingDialog.setIndeterminate(true);
		activity.loadingDialog.setCancelable(false);
		activity.loadingDialog.show();
	}
}
