/*
 * Drives the WebView that shows an ad page inside the TopApps activity. It hides that activity's
 * progress indicator when a page finishes, and closes the activity if loading fails before any
 * page has finished. Web links stay in the view, while other schemes are opened by another app.
 */
package com.weldezo.wifidroid;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class AdWebViewClient extends WebViewClient {
	final TopApps apps;
	AdWebViewClient(TopApps apps) {
		this.apps = apps;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d("AdViewLBWall", "WebView onPageFinished");
		apps.hideProgress();		
		// Static, so once any page has finished, later load errors are ignored by every instance.
		TopApps.adShown=true;
	}

	@Override
	public void onReceivedError(WebView view, 
			int errorCode, String description, String failingUrl) {
		Log.i("AdViewLBWall", "WebView failed to load. Error code:" + errorCode);
		if (!TopApps.adShown) {
			view.setVisibility(WebView.INVISIBLE);
			apps.hideProgress();
			super.onReceivedError(view, errorCode, description, failingUrl);
			apps.finish();
		}
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;
		Log.d("AdViewLBWall", "URL: " + url);
		// The prefix test also accepts https. Returning false lets the WebView load such links
		// itself, while true stops it from loading the others; the activity finishes either way.
		if (!url.startsWith("http")) {
			// Non-HTTP links are handed to another application
			Intent intent = null;
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				apps.startActivity(intent);
				apps.finish();
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(this.apps, "Not supported on your device.", Toast.LENGTH_SHORT).show();
				apps.finish();
			}
			result = true;
		}

		return result;
	}
}
