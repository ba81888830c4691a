/*
 * Writes a bitmap as a JPEG into an HTTP entity body. The thumbnail handler wraps this in an
 * EntityTemplate, which calls writeTo when the response body is sent.
 */
package com.weldezo.wifidroid;

import android.graphics.Bitmap;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.http.entity.ContentProducer;

class JpegBitmapWriter implements ContentProducer {

	final ThumbnailHandler thumbnailHandler;
	private final Bitmap bitmap;

	JpegBitmapWriter(ThumbnailHandler thumbnailHandler,
			 Bitmap bitmap) {

		this.thumbnailHandler = thumbnailHandler;

		this.bitmap = bitmap;
	}

	@Override
	public void writeTo(OutputStream outEntityStream) {

		Writer writer = null;

		try {
			writer = new OutputStreamWriter(outEntityStream, "UTF-8");

			// Quality 100 is the top of the 0 to 100 scale. The JPEG bytes go straight to the raw
			// stream; the writer wrapped around it only flushes and closes that stream afterwards.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outEntityStream);
			writer.flush();
			writer.close();

		} catch (Throwable e) {
			lombok.Lombok.sneakyThrow(e);
		}
	}

}
