/*
 * Builds the index page each time the response entity is written, reading the saved password from
 * the default preferences. It stores the preferences, the password and the resulting page in the
 * owning IndexPageHandler's fields rather than in locals. The page is then written as UTF-8 to the
 * output.
 */
package com.weldezo.wifidroid;

import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

/**
 * 
 * Writes the index page: a redirect to the root path when no password is set,
 * the login page otherwise
 *
 */
class IndexContentProducer implements ContentProducer {
	/**
	 * Every producer created by the same handler writes these same owner fields.
	 */
	final IndexPageHandler owner;
	
	
	IndexContentProducer(IndexPageHandler pageHandler)
	{
		owner = pageHandler;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
			
		owner.preferences = PreferenceManager.getDefaultSharedPreferences(owner.context);		
		OutputStreamWriter writer = new OutputStreamWriter(outstream,"UTF-8");		
		
		owner.password = owner.preferences.getString("Password", "");
		
		// An empty saved password means no login is needed, so the page only runs a script that
		// sends the browser to rootPath.
		if (owner.password.length() ==0 && owner.password != null) {				
		owner.page = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" " +
			"\"http://www.w3.org/TR/html4/loose.dtd\">" +
			"<html><head>" +
			"<meta http-equiv=\"Content-Type\" content=\"text/html; " +
			"charset=ISO-8859-1\"><title>WifiDroid</title>" +
			"<script type=\"text/javascript\">window.location.href = \"" +
			owner.rootPath + "\";</script></head><body></body></html>";
		
		
	  }
	  else {
		  owner.page = owner.pageBuilder.getLoginPageHtml();
	  }
		
		writer.write(owner.page);
		// Closing the writer flushes the page and also closes outstream.
		writer.close();
		
	}
	
}
