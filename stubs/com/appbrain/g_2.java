// Stand-in for the AppBrain SDK (an ad service, not rebuilt here): b(..) starts it and c(..) would
// open its offer wall; both only log.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class g_2 {
	private static final g_2 instance = new g_2();

	public static g_2 a() {
		return instance;
	}

	public static void b(Context context) {
		Log.i("AppBrain", "init");
	}

	public void c(Context context) {
		Log.i("AppBrain", "offer wall");
	}
}
