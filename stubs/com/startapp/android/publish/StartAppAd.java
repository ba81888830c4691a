// Stand-in for the StartApp ad SDK (an ad service, not rebuilt here): it shows no ads.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String appId) {
	}

	public void onResume() {
	}

	/**
	 * Does nothing on a back press, whereas the real SDK shows an interstitial ad there.
	 */
	public void onBackPressed() {
	}
}
