// Stand-in for the StartApp search box SDK (an ad service, not rebuilt here): it shows no search box.
package com.searchboxsdk.android;

import android.app.Activity;

public class StartAppSearch {

	/**
	 * Ignores both IDs, whereas the real SDK sets itself up with them before any search box shows.
	 */
	public static void init(Activity activity, String developerId, String appId) {
	}

	public static void showSearchBox(Activity activity) {
	}
}
