/*
 * Streams the photo listing page as HTML into an HTTP response body. PhotoRequestHandler makes one
 * producer per request, passing it a MediaStore image cursor. writeTo wraps the response stream in
 * a UTF-8 writer stored on that handler and writes the template head, the header and the menu. For
 * each image it then reads the size from disk and writes a row with a thumbnail, date, type,
 * dimensions and download link. Row values and the counter pass through handler fields, so the
 * handler's count must start at zero for the total to match. The cursor is closed once the rows
 * are written.
 */
package com.weldezo.wifidroid;

import static com.weldezo.wifidroid.FolderPageProducer.escapeHtml;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.ContentProducer;

/**
 * Produces the dynamic HTML content for the photos page of WifiDroid.
 * 
 * <p>This class implements the Apache ContentProducer interface to generate
 * the photos page HTML dynamically. It writes an HTML table containing details
 * about images stored on the device, including:
 * <ul>
 *   <li>Display name with thumbnail</li>
 *   <li>Last modified date</li>
 *   <li>MIME type</li>
 *   <li>Dimensions</li>
 *   <li>Download link</li>
 * </ul>
 * 
 * <p>The content is generated in response to HTTP requests and is closely coordinated
 * with the {@link PhotoRequestHandler} class that initiates the content generation.
 * 
 * @see org.apache.http.entity.ContentProducer
 * @see PhotoRequestHandler
 */
class PhotoPageProducer implements ContentProducer {
	/**
	 * The handler holds the writer, template, storage root, formatter and the per-row scratch
	 * fields this producer fills in.
	 */
	final PhotoRequestHandler photoHandler;
    /**
     * Owned by this producer once it is passed in: writeTo reads it to the end and then closes it.
     */
    private final Cursor cursor;
    PhotoPageProducer(PhotoRequestHandler ref,Cursor cursor) {
		this.photoHandler = ref;
		this.cursor=cursor;
	}

	/**
	 * Writes the complete HTML content to the HTTP response stream.
	 * 
	 * <p>The method builds the HTML page in several sequential parts:
	 * <ol>
	 *   <li>Header and navigation elements from the template</li>
	 *   <li>Top section with search form</li>
	 *   <li>Main navigation menu</li>
	 *   <li>Content begins with file listing table with headers</li>
	 *   <li>For each image in the cursor, a table row is added with image details</li>
	 *   <li>Right sidebar with device information</li>
	 *   <li>Footer with copyright information</li>
	 * </ol>
	 * 
	 * <p>The method closes the cursor after processing all available images.
	 * 
	 * @param outstream The HTTP response output stream to write to
	 * @throws IOException if there is an error writing to the output stream
	 */
	public void writeTo(OutputStream outstream) throws IOException {
		// UTF-8 is set explicitly here, so non-ASCII file names are encoded the same way on every
		// device.
		photoHandler.pageWriter = new OutputStreamWriter(outstream, "UTF-8");
		photoHandler.pageWriter.write(photoHandler.template.getPhotosPageHtml());
		photoHandler.pageWriter.write("<div id=\"topsection\"><div class=\"innertube\"><table width=\"100%\"><tr><td>"
				+ "<img src=\"" + photoHandler.storageRoot + "/.wifidroid/images/Logo-Web.png" + "\">"
				+ "</td><td><form name=\"search\" method=\"get\" action=\"/search\" onsubmit=\"return validateForm();\"><table class=\"search\"><tr><td><input type=\"text\" name=\"file\" style=\"width:400px;border-radius:4px;line-height:1.5em;\"/>"
				+ "</td><td><input type=\"submit\" class=\"srch\" value=\"\" onsubmit=\"return validateForm();\"></td></tr></table></form></td>"
				+ "<td><div id=\"fontdiv\"><input class=\"resizefont\" name=\"reSize\" type=\"button\" value=\"&nbsp;"
				+ "A+&nbsp;\" onclick=\"resizeText(1)\" /><input class=\"resizefont\" name=\"reSize2\" type=\"button\""
				+ " value=\"&nbsp;A-&nbsp;\" onclick=\"resizeText(-1)\" /></div></td></tr></table></div></div>");

		// Photos is the entry marked "selected"; the Files link goes to the storage root path.
		photoHandler.pageWriter
				.write("<div id=\"nav\"><table width=\"100%\"><tbody><tr><td width=\"29%\">"
						+ "<input type=\"button\" value=\"Back\" class=\"back\" onclick=\"return goBack();\"><input type=\"button\" class=\"forward\" value=\"Forward\" onclick=\"return goForward();\"></td>"
						+ "<td><ul id=\"list-nav\"><li><a href=\""+ photoHandler.storageRoot +"\"  key=\"files\">"
						+ "Files</a></li><li><a href=\"/Music\" class=\"tr\" key=\"music\">Music</a>"
						+ "</li><li><a href=\"/Videos\" class=\"tr\" key=\"videos\">Videos</a></li><li>"
						+ "<a href=\"/Photos\" class=\"selected tr\" key=\"photos\">Photos</a></li><li><a href=\"/Documents\">Documents</a></li></ul></td></tr></tbody></table></div>");

		photoHandler.pageWriter.write("<div id=\"contentwrapper\"><div id=\"contentcolumn\"><div class=\"innertube\">");

		photoHandler.pageWriter.write("<form  id=\"filelist\" action=\""
				+ photoHandler.storageRoot + "\" name=\"filelist\" method=\"post\">"
				+ "<div><input type=\"hidden\" name=\"action\"><input type=\"hidden\" name=\"data_file\"><input type=\"hidden\" name=\"third_param\"></div>");
		photoHandler.pageWriter.write("<div id=\"navdiv\">&nbsp; Photos&nbsp; <a href=\"/Photos\" ><img src=\""+ photoHandler.storageRoot  + "/.wifidroid/images/refresh.png" 
				+ "\"></a></div>");
		// The col widths 25+26+18+15+16 add up to 100%, matching the five headers and the five
		// cells of each row.
		photoHandler.pageWriter
				.write("<table class=\"display dataTable\" id=\"gradientstyle\" width=\"100%\"><col width=\"25%\"><col width=\"26%\">"
						+ "<col width=\"18%\"><col width=\"15%\"><col width=\"16%\">"
						+"<thead><tr><th>Display Name</th><th>Date</th>"
						+ "<th>Type</th><th>Dimensions</th><th>Download</th></tr></thead><tbody>");

		
		// A null or empty cursor writes no rows, and the footer then shows the handler's count
		// unchanged.
		if (cursor != null && cursor.getCount() > 0) {

			while (cursor.moveToNext()) {

				photoHandler.filePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				// With inJustDecodeBounds set, decodeFile reads only the image header and fills
				// outWidth, outHeight and outMimeType without allocating pixels. If decoding
				// fails, width and height come back as -1 and the MIME type as null.
				BitmapFactory.Options options =new BitmapFactory.Options();
				options.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(photoHandler.filePath,options);
				int width = options.outWidth;
				int height = options.outHeight;
				// A null MIME type becomes an empty string, so the Type cell is blank rather than
				// showing "null".
				photoHandler.mimeType = options.outMimeType!=null?options.outMimeType:"";
				// Width and height are joined with an upper-case X, so a 4000 by 3000 image shows
				// as "4000X3000" and an unreadable one as "-1X-1".
				String dimensionStr=width+"X"+height;
				photoHandler.dimensions=dimensionStr!=null?dimensionStr:"";
				File file = new File(photoHandler.filePath);
				photoHandler.displayName=cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				// Only existing files in a folder that is not hidden (on Unix-like systems, a name
				// not starting with a dot) get a row and are counted.
				boolean fileExists =file.exists();
				boolean isHidden=file.getParentFile().isHidden();
				boolean fileHide=(!isHidden&fileExists)?true:false;
				if ((fileHide)) {
					photoHandler.count=photoHandler.count+1;
					// The title attribute holds anchor markup written as entities, so its decoded
					// text is itself a link to the file. The path and name inside it go through
					// escapeHtml twice because the attribute decoding removes one level. The
					// onClick string goes through FolderPageProducer.escapeJs instead. The
					// thumbnail is requested from /thumbnails with the path as q.
					photoHandler.pageWriter
					.write("<tr><td><span class=\"description\"><a class=\"preview\" href=\""
							+  escapeHtml(photoHandler.filePath)
							+ "\" rel=\"lightbox[gallery]\" alt=\""+escapeHtml(photoHandler.displayName)+"\"  title =\"&lt;a target='_self' onClick=&quot;window.location.href=&#x27;" + FolderPageProducer.escapeJs(photoHandler.filePath)
							+ "&#x27;&quot;   href='" +  escapeHtml(escapeHtml(photoHandler.filePath)) + "'&gt;" +escapeHtml(escapeHtml(photoHandler.displayName)) +"&lt;/a&gt;\""
							+ "><img src=\"/thumbnails?q=" +escapeHtml(photoHandler.filePath) + "\" width=\"22\" height=\"22\"style=\"vertical-align:middle;\"/>"
							+ escapeHtml(photoHandler.displayName) + "</a></span></td><td>"
							+ new SimpleDateFormat(
									"dd/MM/yyyy HH:mm:ss").format(new Date(
									file.lastModified())) + "</td><td>"
									+photoHandler.mimeType+"</td><td>"+photoHandler.dimensions+"</td><td><a href=\""+escapeHtml(photoHandler.filePath)+"\" download=\"" + escapeHtml(file.getName()) + "\">download</a></td></tr>");
				}
				
			}
		}
		// Closing here releases the cursor whether or not any rows were written; the loop above
		// has already moved it past the last row.
		if (cursor != null) {
			cursor.close();
		}
		// A failure writing the total is printed rather than thrown, and the rest of the page is
		// still written.
		try {
			photoHandler.pageWriter.write("<tfoot><tr><td colspan=\"5\">"
					+ "Total : " + photoHandler.count + " file(s) </td></tr></tfoot>");
		} catch (Exception e) {
			e.printStackTrace();
		}

		photoHandler.pageWriter
				.write("</tbody></table></form></div></div></div>");
		photoHandler.pageWriter
				.write("<div id=\"rightcolumn\"><div class=\"innertube\">");

		photoHandler.pageWriter.write("<div id=\"content\">");

		photoHandler.pageWriter
				.write("<div><div class=\"fieldset flash\"><span class=\"legend\">"
						+ photoHandler.deviceModel + "</span><table width=\"100%\">");
		
		// The formatted battery level sets both the bar's CSS width and the percentage label,
		// calling getBatteryLevel once for each.
		photoHandler.pageWriter.write("<tr><td width=\"30%\">Battery : </td><td width=\"70%\">"
				+"<div class=\"progress\"><div class=\"bar\" style=\"width:" +photoHandler.countFormat.format(photoHandler.getBatteryLevel())
				+"%\"></div><div class=\"percent\"><font "
				+"size=\"2pt\">" +photoHandler.countFormat.format(photoHandler.getBatteryLevel()) +"%</font></div></div></td></tr></table></div></div>");
		photoHandler.pageWriter.write("<div id=\"ratediv\" align=\"justify\"><br>"
				+ "Let us know what you think. It helps us improve our application."
				+ "<br>If you find our app handy,consider rating it.<br><a href=\"https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\" target=\"_blank\"><img src=\"" 
				+ photoHandler.storageRoot + "/.wifidroid/images/rate.png\">&nbsp;Rate us on Google Play "
				+ "</a><a href=\"mailto:recipient?Subject=App%20Recommendation&body=I have been using WifiDroid and I think you might like it. Check it out on  GooglePlay  at :https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\"><br>");
		photoHandler.pageWriter.write("<img src=\"" + photoHandler.storageRoot
				+ "/.wifidroid/images/mail.png\">&nbsp;Share our app via email</a>"
				+ "<br> <a href=\"mailto:feedback@mail.example?Subject=Feedback&body=I have been using WifiDroid and my thoughts are:\">"
				+ "<img src=\"" + photoHandler.storageRoot
				+ "/.wifidroid/images/mail.png\">&nbsp;" + "We welcome any suggestions/feedback </a> </div>");

		// These closing divs end the content, innertube and rightcolumn blocks. The loading dialog
		// and overlay are written after them for the page scripts.
		photoHandler.pageWriter.write("</div></div></div>"
				+ "<div id=\"progress_dialog\" class=\"msg\">"
				+ "<div"
				+ "><img src=\"" + photoHandler.storageRoot +
				"/.wifidroid/icons/loading.gif\" alt=\"loading\" width=\"100\" height =\"100\" >"
				+ "</div><div>Please wait...</div></div><div id=\"fade\" class=\"overlay\"></div>");
		photoHandler.pageWriter
				.write("<div id=\"footer\" style=\"min-height:76px\">&copy WifiDroid</div>"
						+ "</div></body>" + "</html>");
		// Pushes the writer's buffered characters to the response stream; without it the end of
		// the page may be lost.
		photoHandler.pageWriter.flush();

	}
	
}
