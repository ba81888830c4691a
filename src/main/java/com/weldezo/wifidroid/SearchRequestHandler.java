/*
 * Answers a search request. It reloads the password on every call, and when a password is set it
 * sends clients without a session to /validate. Otherwise it decodes the request URI, takes its
 * file query parameter and hands the response to a SearchPageWriter built on this handler.
 * EntityTemplate runs the writer when the entity is written, after handle returns, so queryFile
 * and the reset counters must be set before the entity is attached.
 */
package com.weldezo.wifidroid;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class SearchRequestHandler extends FileServerHandler implements
		HttpRequestHandler {

	int foundFiles;
	WebPages pageHeader = new WebPages();
	String queryFile;
	int foundFolders;
	String storageRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	final File rootDir = new File(storageRoot);
	private HttpEntity responseEntity;
	OutputStreamWriter outputWriter;
	IOFileFilter dataSource;
	private String storedPassword;
	private Context appContext;

	
	public SearchRequestHandler(Context context){
		super(context);
		appContext = context;
		
		
	}
	@Override
	public void handle(final HttpRequest request, final HttpResponse response,
			final HttpContext context) {// check for cookie

		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		storedPassword = prefs.getString("Password", "");
		// String.valueOf turns a missing header into "null", which is four characters, so the
		// length test below treats it as no cookie.
		cookieHeader = String.valueOf(request.getFirstHeader("Cookie"));
		
		if (cookieHeader.length() > 4
				&& !cookieHeader.contains("wifidroid=blank")) {
			cookieValue = LoginHandler.sessionOf(cookieHeader, storedPassword);

		} else {
			cookieValue = "blank";
		}
		// With no password set, even a blank session goes through to the search.
		if (storedPassword.length() > 0 && cookieValue.equals("blank")) {
			response.setHeader("Location", "/validate");
			response.setStatusCode(HttpStatus.SC_SEE_OTHER);	
		} else {
			try
			{
			requestPath = URLDecoder.decode(request
					.getRequestLine().getUri().replace("/?", ""),"UTF-8");
			}
			catch (final Exception e) {
                // URLDecoder throws on input such as a malformed % escape; the same stripped URI
                // is then passed to decodeUrl instead.
                decodeFailed = true;
				e.printStackTrace();
			}
			finally
			{
				if (decodeFailed) {
					decodeFailed = false;
					requestPath = decodeUrl(request.getRequestLine().getUri().replace("/?", ""));
				}
			}
			
			final Uri uri = Uri.parse(requestPath);
			queryFile = uri.getQueryParameter("file") != null ? uri
					.getQueryParameter("file") : "";
			// The counters are reset on every request, because the handler instance and its fields
			// outlive one call.
			foundFiles = 0;
			foundFolders = 0;

			responseEntity = new EntityTemplate(
					new SearchPageWriter(this));
			response.setStatusCode(HttpStatus.SC_OK);
			response.setHeader("Content-Type", "text/html");
			response.setHeader("Content-Encoding", "UTF-8");
			response.setEntity(responseEntity);
		}
	}

}
