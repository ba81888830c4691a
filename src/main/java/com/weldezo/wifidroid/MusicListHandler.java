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
	WebPages pageBuilder2 = new WebPages();
	private String password4;
	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	ContentResolver cr;
	Cursor cursor4;
	String artist, album, title, dataPath, title2;
	OutputStreamWriter writer4;
	int count;
	Context context4;
	MusicListHandler(Context context) {
		super(context);
		this.context4 = context;
	}

	HttpEntity reponseEntity4;

	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext arg2) {

		prefs = PreferenceManager.getDefaultSharedPreferences(context4);
		album = "";
		title2 = "";
		dataPath = "";
		title = "";
		artist = "";

		password4 = prefs.getString("Password", "");
		
		cookieHeader = String.valueOf(request.getFirstHeader("Cookie"));

		if (cookieHeader.length() > 4 && !cookieHeader.contains("wifidroid=blank")) {
			cookieValue = LoginHandler.sessionOf(cookieHeader, password4);

		} else {
			cookieValue = "blank";
		}

		if( (password4.length()>0 ) && (cookieValue.equals("blank")) ){
			response.setHeader("Location", "/validate");
			response.setStatusCode(303);

		}
		
		else {
			cr = context4.getContentResolver();			
			count = 0;
			
			String[] projection = {MediaStore.Audio.AudioColumns.ARTIST, 
									MediaStore.Audio.AudioColumns.TITLE,
									MediaStore.Audio.AudioColumns.DATA,
									MediaStore.Audio.AudioColumns.DISPLAY_NAME,
									MediaStore.Audio.AudioColumns.ALBUM,
									MediaStore.Audio.AudioColumns.ALBUM_ID
									};
			
			final String where = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";

			cursor4 = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					projection, where, null, null);
	
			ContentProducer producer = new MusicPageProducer(this);
			
			reponseEntity4 = new EntityTemplate(producer);
			
			response.setStatusCode(HttpStatus.SC_OK);
			response.addHeader("Content-Type", "text/html");
			response.setHeader("Content-Encoding", "UTF-8");
			response.setEntity(reponseEntity4);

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
