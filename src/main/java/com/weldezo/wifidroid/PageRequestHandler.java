/*
 * Serves the documents page after a session check. Each request reloads the preferences and stored
 * password, reads the Cookie header and gets a session value through LoginHandler. When a password
 * is set and no session results, the client is redirected to /validate with 303. Otherwise a 200
 * HTML response is sent, and DocumentsPageProducer writes its body from this handler's state when
 * the entity is written out.
 */
package com.weldezo.wifidroid;

import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import java.io.OutputStreamWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class PageRequestHandler extends FileServerHandler implements HttpRequestHandler {
	private Context appContext;
	HttpEntity responseEntity;
	int documentCount;
	String filePath, extension ,fileName, mimeType;
	OutputStreamWriter pageWriter;
	private String storedPassword;
	WebPages template = new WebPages();

	PageRequestHandler(Context context) {
		super(context);
		appContext = context;
	}

	/**
	 * Returns null when no extension comes back; otherwise the platform MIME map decides, and it
	 * may also return null for an unknown type.
	 */
	public static String contentTypeOf(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			return mime.getMimeTypeFromExtension(extension);
		} else {
			return null;
		}
	}

	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) {

		prefs =  PreferenceManager.getDefaultSharedPreferences(appContext);
		filePath = "";
		extension = "";
		fileName = "";
		mimeType = "";
		storedPassword = prefs.getString("Password", "");

		// String.valueOf turns a missing header into the text "null", which is four characters
		// long, so the length check also rejects the no-cookie case.
		cookieHeader = String.valueOf(request.getFirstHeader("Cookie"));
		if (cookieHeader.length() > 4 && !cookieHeader.contains("wifidroid=blank") ) {
			cookieValue = LoginHandler.sessionOf(cookieHeader, storedPassword);
		} else {
			// no usable session cookie
			cookieValue = "blank";
		}

		// With an empty stored password the page is always served, even without a session.
		if (storedPassword.length() > 0 && cookieValue.equals("blank") ) {
			response.setHeader("Location", "/validate");
			response.setStatusCode(HttpStatus.SC_SEE_OTHER);
		} else {

			documentCount = 0;
			responseEntity = new EntityTemplate(new DocumentsPageProducer(
					this));

			response.setStatusCode(HttpStatus.SC_OK);
			response.addHeader("Content-Type", "text/html");

			response.setHeader("Content-Encoding", "UTF-8");

			response.setEntity(responseEntity);
		}
	}

}
