/*
 * Shows the bundled License.html asset in a WebView with JavaScript enabled, using the same layout
 * as the credits screen.
 */
package com.weldezo.wifidroid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class LicenseActivity  extends Activity {
	private WebView webView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.license);
    webView = (WebView) findViewById(R.id.webView1);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    // assets/License.html
    webView.loadUrl("file:///android_asset/License.html");
  }
  
}
