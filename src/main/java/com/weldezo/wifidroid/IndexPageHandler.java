/*
 * Answers index requests with an HTML entity whose content IndexContentProducer builds lazily from
 * this handler's fields. Those fields are filled in only while the entity is being written, not
 * when handle runs.
 */
package com.weldezo.wifidroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Handle request by grabbing the respective page from WebPages
 *
 */
public class IndexPageHandler implements HttpRequestHandler{
	Context context = null;
	String page = "";
	/**
	 * Root of external storage, used as the redirect target when no password is set.
	 */
	String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	WebPages pageBuilder = new WebPages() ;
	/**
	 * password, page and preferences are assigned by IndexContentProducer during writeTo.
	 */
	String password;
	SharedPreferences preferences;
	
	public IndexPageHandler(Context ctx){
		context = ctx;
	}
	
	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext httpContext){
		
		// A new producer per request, but all of them share this handler's fields; nothing is read
		// until the server writes the entity.
		ContentProducer producer = new IndexContentProducer(this);
		
		HttpEntity responseEntity = new EntityTemplate(producer);
		
		response.setHeader("Content-Type", "text/html");
		response.setEntity(responseEntity) ;
	}


}
