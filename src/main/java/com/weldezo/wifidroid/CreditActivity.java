/*
 * Shows the bundled Credits.html asset full-screen in a WebView with JavaScript enabled.
 */
package com.weldezo.wifidroid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CreditActivity extends Activity {
	 private WebView webView;

		  @Override
		  public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    
		    // Reuses the license layout, so the view id webView1 must exist in R.layout.license.
		    setContentView(R.layout.license);
		    webView = (WebView) findViewById(R.id.webView1);
		    WebSettings webSettings = webView.getSettings();
		    webSettings.setJavaScriptEnabled(true);

		    // assets/Credits.html
		    webView.loadUrl("file:///android_asset/Credits.html");
		  }
}
