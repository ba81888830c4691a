/*
 * Handles taps on the about screen's list by reading the tapped row's text and choosing an action
 * from it. The choices are a version dialog built from the package info, the license screen, the
 * credit screen, or a toast for any other row. The listener keeps the owning activity so it can
 * reach the package manager, build dialogs and start activities.
 */
package com.weldezo.wifidroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

//Listener to handle click on about menu

class AboutItemClickListener implements AdapterView.OnItemClickListener {

	final AboutActivity activity;

	AboutItemClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parentAdapter, View view, int pos, long id) {

		// The view is cast to TextView, so every row must be a TextView. Matching below ignores
		// case, so "version" and "VERSION" both open the dialog.
		String textItem = String.valueOf(((TextView) view).getText());

		if (textItem.equalsIgnoreCase("Version")) {

			String version = "";
			PackageInfo info = null;

			try {
				info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
						0);
			} catch (PackageManager.NameNotFoundException e) {

				Log.e("ERROR", e.getLocalizedMessage());
			}
			version = info.versionName;

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.app_name);
			builder.setIcon(R.drawable.ic_launcher);
			// The label and version name are joined directly, so version "1.2" shows as
			// "Version1.2". Because the dialog is not cancelable, only the OK button closes it.
			builder.setMessage("Version" + version).setCancelable(false)
					.setPositiveButton("OK", new DismissDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();

		} else if (textItem.equalsIgnoreCase("Licenses")) {

			activity.startActivity(new Intent(activity, LicenseActivity.class));

		} else if (textItem.equalsIgnoreCase("Credits")) {

			activity.startActivity(new Intent(activity, CreditActivity.class));
		} else {
			Toast toast = Toast
					.makeText(
							activity,
							"To be implemented.Any queries contact us\n at support@mail.example",
							Toast.LENGTH_LONG);
			toast.show();

		}

	}

}
