/*
 * Loads a remote app-wall page into a transparent, JavaScript-enabled WebView and shows a progress
 * dialog while it loads. The page's WebViewClient receives this activity. The dialog is dismissed
 * through hideProgress, which onPause calls and which other classes in the package can also reach.
 */
package com.weldezo.wifidroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TopApps extends Activity {
	static boolean adShown = false;
	private ProgressDialog progressDialog;
	
	private void showProgress()
	{
		// Created lazily and reused, so repeated calls show the same dialog instead of stacking
		// new ones.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading Top Apps...");
		}
		progressDialog.show();
	}
	
	final void hideProgress()
	{
		if (progressDialog != null && progressDialog.isShowing()) 
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adwebview);
		
		WebView webView = (WebView) findViewById(R.id.adWebView);

	    webView.setWebViewClient(new AdWebViewClient(this));
	    
	    final WebSettings webSetting = webView.getSettings();
	    webSetting.setJavaScriptEnabled(true);
	    webView.setInitialScale(1);
	    webView.setBackgroundColor(Color.TRANSPARENT);
	    webView.loadUrl("http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID");
	    
	    // Shown after loadUrl starts, so the dialog appears while the page is still loading.
	    showProgress();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Dismissing on pause keeps the dialog from outliving the visible activity.
		hideProgress();
	}
}
