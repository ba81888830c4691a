/*
 * Serves small thumbnails over HTTP. After the shared password check, it decodes the request URI
 * and takes the file path after "q=". By extension, it either subsamples and scales an image to
 * 75×75 or asks the platform for a video micro thumbnail, then streams the result as JPEG through
 * the writer classes. Requests with no "q=" or with another extension get no status or body set
 * here. handle is synchronized because it keeps per-request data in this object's fields,
 * including those inherited from FileServerHandler.
 */
package com.weldezo.wifidroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import java.net.URLDecoder;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;

//Handles requests for thumbnails of images and video
// and sends to clients via http
public class ThumbnailHandler extends FileServerHandler {

	/**
	 * Holds the path parsed from the current request. It is reset to null on every call, so it
	 * only has meaning within one handle invocation.
	 */
	private String requestedImagePath = "";

	public ThumbnailHandler(Context context) {
		super(context);

	}

	// Scales the bitmap, or the default image icon when it is null, to the
	// given height and width.
	public Bitmap scaleBitmap(Bitmap bitmapToScale, int newHeight, int newWidth) {

		Bitmap newbitmap = null;
		float scaleWidth;
		float scaleHeight;
        int width;
        int height;

		if (bitmapToScale != null) {

			width = bitmapToScale.getWidth();
			height = bitmapToScale.getHeight();
			newbitmap = bitmapToScale;

		} else {
			final String storagePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			newbitmap = BitmapFactory.decodeFile(storagePath + "/"
					+ ".wifidroid/icons/image_icon.png");

			width = newbitmap.getWidth();
			height = newbitmap.getHeight();
		}

		// The scale factors are target over source on each axis, so aspect ratio is not kept. For
		// example, a 150×100 bitmap scaled to 75×75 gets 0.5 across and 0.75 down.
		scaleWidth = ((float) newWidth) / width;
		scaleHeight = ((float) newHeight) / height;

		final Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// The matrix is applied to the whole source rectangle, giving a bitmap of about newWidth ×
		// newHeight.
		final Bitmap resizedBitmap = Bitmap.createBitmap(newbitmap, 0, 0, width,
				height, matrix, false);
		return resizedBitmap;
	}

	@Override
	public synchronized void handle(HttpRequest request, HttpResponse response,
					   HttpContext context) {

		prefs = PreferenceManager.getDefaultSharedPreferences(WifiDroidApplication.getInstance());
		password = prefs.getString("Password", "");
		cookieHeader = String.valueOf(request.getFirstHeader("Cookie"));
		// When a password is set, a cookie whose session lookup returns "blank" is redirected with
		// 303 to /validate. An empty password skips the check entirely. A missing Cookie header
		// becomes the string "null" through String.valueOf.
		if (password.length() > 0 && LoginHandler.sessionOf(cookieHeader, password).equals("blank")) {
			response.setHeader("Location", "/validate");
			response.setStatusCode(HttpStatus.SC_SEE_OTHER);
			return;
		}

		try {
			// The "/?" prefix is stripped before decoding, so "/?q=/sdcard/a.jpg" becomes
			// "q=/sdcard/a.jpg".
			requestPath = URLDecoder.decode(
					request.getRequestLine().getUri().replace("/?", ""), "UTF-8");

		} catch (Exception e) {
            decodeFailed = true;
			Log.e("ThumbnailHandler", e.getLocalizedMessage());

		} finally {
			// If standard decoding throws, the flag sends the same raw URI through the inherited
			// decodeUrl instead. The flag is cleared first so the next request starts clean.
			if (decodeFailed) {
				decodeFailed = false;
				requestPath = decodeUrl(request.getRequestLine().getUri()
						.replace("/?", ""));
			}

		}
		final int i = requestPath.indexOf("q=");
		requestedImagePath = null;
		if (i != -1) {
			// Everything after the first "q=" is taken as the path, including any later
			// parameters. For example, "q=/sdcard/a.jpg" yields "/sdcard/a.jpg".
			requestedImagePath = requestPath.substring(i + 2);

		}

		Bitmap scaledBitmap;

		if (requestedImagePath != null) {
			if (requestedImagePath.endsWith(".jpg")
					|| requestedImagePath.endsWith(".png")
					|| requestedImagePath.endsWith(".gif")
					|| requestedImagePath.endsWith(".JPG")
					|| requestedImagePath.endsWith(".PNG")
					|| requestedImagePath.endsWith(".GIF")) {

				Bitmap bitmap;

				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 30 makes the decoder return a heavily reduced image, which
				// keeps memory low before the 75×75 scale. decodeFile returns null for an
				// unreadable file, and scaleBitmap then falls back to the default icon.
				options.inSampleSize = 30;
				bitmap = BitmapFactory.decodeFile(requestedImagePath, options);
				scaledBitmap = scaleBitmap(bitmap, 75, 75);

				// Only the scaled copy is sent, so the decoded source is recycled here.
				if (bitmap != null) {
					bitmap.recycle();
				}
				EntityTemplate body;

				body = new EntityTemplate(new JpegBitmapWriter(this,
						scaledBitmap));

				response.setStatusCode(HttpStatus.SC_OK);
				// A max-age of 259200 seconds lets clients cache the thumbnail for three days. The
				// Expires value comes from the parent handler.
				response.setHeader("Cache-Control", "public, max-age=259200");
				response.addHeader("Content-Type", "image/jpeg");
				response.addHeader("Expires", expires);

				response.setEntity(body);

			} else if (requestedImagePath.endsWith(".mp4")
					|| requestedImagePath.endsWith(".3gp")
					|| requestedImagePath.endsWith(".m4v")
					|| requestedImagePath.endsWith(".MP4")
					|| requestedImagePath.endsWith(".3GP")
					|| requestedImagePath.endsWith(".M4V")) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 30;

				Bitmap bitmap;
				// MICRO_KIND asks for the smallest square thumbnail. The result can be null, which
				// is why the nullable writer is used for videos.
				bitmap = ThumbnailUtils.createVideoThumbnail(
						requestedImagePath,
						MediaStore.Images.Thumbnails.MICRO_KIND);

				EntityTemplate body = new EntityTemplate(
						new NullableJpegBitmapWriter(this, bitmap));

				response.setStatusCode(HttpStatus.SC_OK);
				response.setHeader("Cache-Control", "public, max-age=259200");
				response.addHeader("Content-Type", "image/jpg");
				response.addHeader("Expires", expires);

				response.setEntity(body);

			}

		}
	}

}
