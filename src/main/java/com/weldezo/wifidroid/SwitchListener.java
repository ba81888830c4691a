/*
 * Receives the notification's stop broadcast and, when its "action" extra equals "stop", stops
 * sharing in the activity.
 */
package com.weldezo.wifidroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SwitchListener extends BroadcastReceiver{
	private String action = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("TAG", "test");
		
		// A missing extra yields null, which the check below ignores.
		action = intent.getStringExtra("action");
		
		if(action!=null && action.equals("stop")){
			Log.i("LOG","lauching action: "+ action);
			((WifiDroidActivity) context).stopSharing();
		}	

	}
}
