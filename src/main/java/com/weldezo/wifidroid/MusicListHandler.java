/*
 * Serves the music listing page behind the session check used by the other handlers. handle clears
 * the per-request text fields and checks the Cookie header against LoginHandler's sessions. It
 * then either redirects to /validate, or queries MediaStore for music tracks and hands a
 * MusicPageProducer built on this handler to the response entity. getDataPath looks up one track's
 * file path through the same content resolver, so it needs handle to have set cr first.
 */
package com.weldezo.wifidroid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.OutputStreamWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Serve listing of music
 *
 */
public class MusicListHandler extends FileServerHandler implements HttpRequestHandler {
	WebPages pageTemplate = new WebPages();
	private String storedPassword;
	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	ContentResolver cr;
	/**
	 * Held on the handler so that the page producer, which is given this handler, can reach the
	 * query result.
	 */
	Cursor musicCursor;
	String artist, album, title, dataPath, displayName;
	OutputStreamWriter pageWriter;
	int count;
	Context appContext;
	MusicListHandler(Context context) {
		super(context);
		this.appContext = context;
	}

	HttpEntity responseEntity;

	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext httpContext) {

		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		album = "";
		displayName = "";
		dataPath = "";
		title = "";
		artist = "";

		storedPassword = prefs.getString("Password", "");
		
		// A missing header becomes the string "null", of length 4, so the length test below rules
		// it out.
		cookieHeader = String.valueOf(request.getFirstHeader("Cookie"));

		// A cookie explicitly set to blank skips the lookup; otherwise the token must be a live
		// session under the saved password.
		if (cookieHeader.length() > 4 && !cookieHeader.contains("wifidroid=blank")) {
			cookieValue = LoginHandler.sessionOf(cookieHeader, storedPassword);

		} else {
			cookieValue = "blank";
		}

		// Only a non-empty saved password requires a session; without one the listing is open. A
		// 303 makes the browser follow with a GET.
		if( (storedPassword.length()>0 ) && (cookieValue.equals("blank")) ){
			response.setHeader("Location", "/validate");
			response.setStatusCode(HttpStatus.SC_SEE_OTHER);

		}
		
		else {
			// cr is kept in a field because getDataPath queries through it later.
			cr = appContext.getContentResolver();			
			count = 0;
			
			String[] projection = {MediaStore.Audio.AudioColumns.ARTIST, 
									MediaStore.Audio.AudioColumns.TITLE,
									MediaStore.Audio.AudioColumns.DATA,
									MediaStore.Audio.AudioColumns.DISPLAY_NAME,
									MediaStore.Audio.AudioColumns.ALBUM,
									MediaStore.Audio.AudioColumns.ALBUM_ID
									};
			
			// Only rows flagged as music are listed; audio with IS_MUSIC equal to 0 is excluded.
			final String where = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";

			musicCursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					projection, where, null, null);
	
			ContentProducer producer = new MusicPageProducer(this);
			
			responseEntity = new EntityTemplate(producer);
			
			response.setStatusCode(HttpStatus.SC_OK);
			response.addHeader("Content-Type", "text/html");
			response.setHeader("Content-Encoding", "UTF-8");
			response.setEntity(responseEntity);

		}

	}

	/**
	 * 
	 * <code> Retrieve music file data path from Cursor </code>
	 * @param uri
	 *
	 * @return path, or the default music image when nothing is found
	 */
	String getDataPath(Uri uri) {

		String path;

		String[] projection = { MediaStore.Audio.AudioColumns.DATA };

		Cursor cursor = cr.query(uri, projection, null, null, null);
		
		// When several rows match, only the first is read. The cursor is closed on both branches.
		if (cursor.getCount() > 0) {

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}

		else {
			path = rootPath + "/.wifidroid/images/music.png";
		}
		cursor.close();
		return path;

	}

}
