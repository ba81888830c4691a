/*
 * Serves the photo listing page behind an optional password. handle reads the saved password and
 * the request's Cookie header. If a password is set and no session is found, it redirects to
 * /validate. Otherwise it queries MediaStore for external images and attaches a PhotoPageProducer
 * entity, which renders the page when the body is sent. The package-private fields carry
 * per-request values that the producer reads and writes, which is why they are reset at the start
 * of each call.
 */
package com.weldezo.wifidroid;

import android.content.ContentResolver;
import android.content.Context;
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

/**
 * HTTP request handler for displaying photos in the WifiDroid application.
 * 
 * <p>This class implements an HTTP request handler that:
 * <ul>
 *   <li>Validates user authentication before allowing access to photos</li>
 *   <li>Queries the Android MediaStore for available image files</li>
 *   <li>Uses {@link PhotoPageProducer} to generate the HTML page with image details</li>
 * </ul>
 * 
 * <p>The handler retrieves images from external storage.
 * 
 * <p>Each image's title, path, display name and internal ID are retrieved from the
 * MediaStore database; the page lists them in a structured table.
 * 
 * @see PhotoPageProducer
 * @see FileServerHandler
 * @see MediaStore.Images.Media
 */
public class PhotoRequestHandler extends FileServerHandler implements
		HttpRequestHandler {
	private Context appContext;
	private String storedPassword;
	private ContentResolver resolver;
	HttpEntity entity;
	/**
	 * Assigned by PhotoPageProducer.writeTo; it is not set here.
	 */
	OutputStreamWriter pageWriter;
	/**
	 * Reset to zero before each producer is created; the producer adds one for each listed image
	 * and prints the sum in the footer.
	 */
	int count;
	String displayName;
	WebPages template=new WebPages();

	String dimensions;
	String mimeType;
	
	/**
	 * Constructs a new PhotoRequestHandler with the given application context.
	 * 
	 * @param context The application context used to access MediaStore and preferences
	 */
	public PhotoRequestHandler(Context context) {
		super(context);
		appContext=context;
	}
	 String filePath;
	 /**
	  * Read once when the handler is created; the producer uses it as the prefix for image links
	  * and as the Files link.
	  */
	 String storageRoot=Environment.getExternalStorageDirectory().getPath();
	/**
	 * Handles HTTP requests for the photos page.
	 * 
	 * <p>This method implements the request processing pipeline:
	 * <ol>
	 *   <li>Retrieve password protection status from SharedPreferences</li>
	 *   <li>Extract authentication state from request cookies</li>
	 *   <li>Redirect to the validation page if authentication fails</li>
	 *   <li>Query the MediaStore for images on external storage</li>
	 *   <li>Create an {@link EntityTemplate} with PhotoPageProducer as the content producer</li>
	 *   <li>Set the response entity and status code</li>
	 * </ol>
	 * 
	 * <p>The MediaStore query retrieves the following columns for each image:
	 * <ul>
	 *   <li>{@code TITLE} - The image's title from metadata</li>
	 *   <li>{@code DATA} - The file path</li>
	 *   <li>{@code DISPLAY_NAME} - The display name</li>
	 *   <li>{@code _ID} - The MediaStore internal ID</li>
	 * </ul>
	 * 
	 * @param request The HTTP request
	 * @param response The HTTP response to which the photos page will be written
	 * @param context The HTTP context providing access to session and other information
	 */
	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) {
		// The default shared preferences are read on every request, so a password change applies
		// to the next page load.
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		
		displayName="";
		dimensions="";
		mimeType="";
		filePath="";
		storedPassword="";
		// An empty stored password means no password is set, and the page is served without
		// checking the cookie.
		storedPassword=prefs.getString("Password","");
		// When the request has no Cookie header, getFirstHeader returns null and String.valueOf
		// turns it into "null", which is four characters long. The length check below therefore
		// treats a missing header like the "wifidroid=blank" cookie.
		cookieHeader = String.valueOf(request.getFirstHeader("Cookie"));
		if(cookieHeader.length()>4&&(!cookieHeader.contains("wifidroid=blank"))){
			cookieValue=LoginHandler.sessionOf(cookieHeader, storedPassword);

		}
		else{

			cookieValue="blank";
		}
		// Both the missing-header case and a "blank" result from LoginHandler.sessionOf lead to a
		// 303 redirect to /validate. In that case no entity is set and no query runs.
		if (storedPassword.length()>0&cookieValue.equals("blank")){
			response.setHeader("Location","/validate" );
			response.setStatusCode(HttpStatus.SC_SEE_OTHER);
		}
		else{
			resolver = appContext.getContentResolver();
			count=0;

			// TITLE, DATA, DISPLAY_NAME and _ID are the only columns the producer can read; it
			// uses DATA and DISPLAY_NAME.
			String[] projectionE = new String[] {
					MediaStore.Images.Media.TITLE,MediaStore.Images.Media.DATA,MediaStore.Images.Media.DISPLAY_NAME,MediaStore.Images.Media._ID };

			// Null selection, arguments and sort order return every external image in the
			// provider's default order. The cursor stays open until the producer closes it after
			// writing the rows.
			Cursor cursor = resolver
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionE, null,
							null, null);
			
			// EntityTemplate calls the producer's writeTo only when the response body is written,
			// so the MediaStore rows are read after handle returns.
			entity = new EntityTemplate(
					new PhotoPageProducer(this,cursor));
			response.setStatusCode(HttpStatus.SC_OK);
			response.addHeader("Content-Type", "text/html");
			response.setHeader("Content-Encoding", "UTF-8");
			response.setEntity(entity);
		}
			
	}

	
}
