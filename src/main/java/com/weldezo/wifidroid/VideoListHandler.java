/*
 * Answers requests for the videos page. It checks the session cookie against the stored password
 * and redirects to the login page when a password is set and no session is found. Otherwise it
 * queries the media store for all external videos. The body is not built here: an entity wraps a
 * VideoListWriter, which streams the HTML and consumes the cursor when the response is sent.
 */
package com.weldezo.wifidroid;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.OutputStreamWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class VideoListHandler extends FileServerHandler implements HttpRequestHandler {

	Context appContext;
	HttpEntity responseEntity;
	WebPages pageTemplate = new WebPages();
	/**
	 * Absolute storage path that the writer uses as the prefix of image and link URLs.
	 */
	String storageRoot=Environment.getExternalStorageDirectory().getPath();
	int videoCount;
	SharedPreferences preferences;
	private String storedPassword;
	OutputStreamWriter pageWriter;
	
	public VideoListHandler(Context context){
		super(context);
		this.appContext=context;

	}
	
	@Override
	public void handle (HttpRequest request, HttpResponse response, HttpContext context) {
		
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		storedPassword=preferences.getString("Password", "");
		
		// When no Cookie is sent, getFirstHeader returns null and String.valueOf turns it into
		// "null", which is four characters, so the length test treats a missing header as the
		// blank session.
		cookieHeader=String.valueOf(request.getFirstHeader("Cookie"));
		if(cookieHeader.length()>4  && !cookieHeader.contains("wifidroid=blank")){
			cookieValue=LoginHandler.sessionOf(cookieHeader, storedPassword);
		}
		else cookieValue="blank";

		// With an empty stored password every request is let through, whatever the cookie holds.
		if(storedPassword.length()>0 && cookieValue.equals("blank")) {
			response.setHeader("Location","/validate");
			response.setStatusCode(HttpStatus.SC_SEE_OTHER);
			return;
		}

		ContentResolver cr = appContext.getContentResolver();
		videoCount=0;

		String[] p = null;

		String[] projection = new String[] {
				MediaStore.Video.VideoColumns.TITLE,
				MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.VideoColumns.DISPLAY_NAME,
				MediaStore.Video.VideoColumns.ALBUM};
		String select = null;
		Cursor cur = null;
		
		cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, select, p, null);

		// The entity only keeps the writer; the query result is walked later, while the response
		// body is written.
		responseEntity = new EntityTemplate(new VideoListWriter(this,cur));
		response.setStatusCode(HttpStatus.SC_OK);
		response.addHeader("Content-Type", "text/html");
		response.setHeader("Content-Encoding", "UTF-8");
		response.setEntity(responseEntity);
	}
}
