/*
 * Dialog button handler created with an AboutItemClickListener as its owner; clicking any button
 * just dismisses the dialog.
 */
package com.weldezo.wifidroid;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final AboutItemClickListener owner;

	DismissDialogListener(AboutItemClickListener aboutItemClickListener) {
		owner = aboutItemClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
