/*
 * Dismisses the dialog and sends the activity's task to the background with moveTaskToBack(true),
 * instead of finishing it.
 */
package com.weldezo.wifidroid;

import android.content.DialogInterface;

class ExitDialogListener implements android.content.DialogInterface.OnClickListener{
	
	final WifiDroidActivity activity;
	ExitDialogListener(WifiDroidActivity activity) {
		this.activity = activity;
		
	}
    @Override
  public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
            activity.moveTaskToBack(true);
    }
}
