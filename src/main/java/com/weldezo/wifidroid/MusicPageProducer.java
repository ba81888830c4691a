/*
 * Streams the music listing page as HTML straight into an HTTP response body. writeTo wraps the
 * response stream in a writer kept on the MusicListHandler and writes the template head, the fixed
 * header and the menu. It then walks the handler's audio cursor to emit one table row per listed
 * track, and ends with the player, the device panel and the footer. Per-row values and the running
 * total live in handler fields, so the handler must have its cursor, paths, template and formatter
 * ready first. The call uses up the cursor and closes it.
 */
package com.weldezo.wifidroid;

import static com.weldezo.wifidroid.FolderPageProducer.escapeHtml;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.ContentProducer;

/**
 * Produces the dynamic HTML content for the music list page of WifiDroid.
 * 
 * <p>This class implements the Apache {@code ContentProducer} interface and generates
 * a complete HTML document containing a data table with information about audio files
 * available on the device. It integrates with the parent {@link MusicListHandler} to
 * stream the content to the HTTP response.
 * 
 * <p>The generated HTML includes:
 * <ul>
 *   <li>Navigation links to other sections (Files, Music, Videos, Photos, Documents)</li>
 *   <li>A data table with columns for display name, date, artist, album, and download</li>
 *   <li>An embedded audio player</li>
 *   <li>Battery status information</li>
 * </ul>
 * 
 * <p>The audio files are read from the MediaStore cursor held by the
 * {@link MusicListHandler} instance.
 * 
 * @see org.apache.http.entity.ContentProducer
 * @see MusicListHandler
 */
class MusicPageProducer implements ContentProducer {
	/**
	 * Shared with the handler: every write goes through handler.pageWriter, and every row value is
	 * staged in handler fields rather than in locals.
	 */
	final MusicListHandler handler;

	/**
	 * Constructs a new MusicPageProducer.
	 * 
	 * @param ref The parent MusicListHandler containing the application state
	 */
	MusicPageProducer(MusicListHandler ref) {
		this.handler = ref;
	}

	/**
	 * Generates and writes the complete HTML page to the provided output stream.
	 * 
	 * <p>This method constructs the page in several stages:
	 * <ol>
	 *   <li>Write the base page structure from the page template</li>
	 *   <li>Write the header section with logo, search form, and font controls</li>
	 *   <li>Write the navigation menu</li>
	 *   <li>Write the main content area with list navigation</li>
	 *   <li>Generate the HTML table with audio file information</li>
	 *   <li>Write the audio player interface</li>
	 *   <li>Add battery status and rating controls</li>
	 *   <li>Write the footer section</li>
	 * </ol>
	 * 
	 * @param output The output stream to write the page content to
	 * @throws IOException If an error occurs while writing to the stream
	 */
	public void writeTo(OutputStream output) throws IOException {	
		// Java's plain OutputStreamWriter constructor uses the platform default charset. The
		// writer is stored on the handler, and the rest of this method writes through that field.
		handler.pageWriter=new OutputStreamWriter(output);
		// The template head has to come first; everything after it is appended in document order
		// and relies on the elements it opens.
		handler.pageWriter.write(this.handler.pageTemplate.getMusicPageHtml());
		// Image paths are built by prefixing handler.rootPath. The search form sends its text as
		// the "file" parameter to /search.
		handler.pageWriter.write("<div id=\"topsection\"><div class=\"innertube\"><table width=\"100%\"><tr><td>"
			+"<img src=\"" + handler.rootPath  + "/.wifidroid/images/Logo-Web.png" + "\">"
			+"</td><td><form name=\"search\" method=\"get\" action=\"/search\" onsubmit=\"return validateForm();\"><table class=\"search\"><tr><td><input type=\"text\" name=\"file\" style=\"width:400px;border-radius:4px;line-height:1.5em;\"/>"
			+"</td><td><input type=\"submit\" class=\"srch\" value=\"\" onsubmit=\"return validateForm();\"></td></tr></table></form></td>"
			+"<td><div id=\"fontdiv\"><input class=\"resizefont\" name=\"reSize\" type=\"button\" value=\"&nbsp;"
			+"A+&nbsp;\" onclick=\"resizeText(1)\" /><input class=\"resizefont\" name=\"reSize2\" type=\"button\""
			+" value=\"&nbsp;A-&nbsp;\" onclick=\"resizeText(-1)\" /></div></td></tr></table></div></div>");

		// Only the Music entry carries class "selected", which marks this page as the current one
		// in the menu.
		handler.pageWriter.write("<div id=\"nav\"><table width=\"100%\"><tbody><tr><td width=\"29%\">"
				+ "<input type=\"button\" value=\"Back\" class=\"back\" onclick=\"return goBack();\"><input type=\"button\" class=\"forward\" value=\"Forward\" onclick=\"return goForward();\"></td>"
				+ "<td><ul id=\"list-nav\"><li><a href=\""+ handler.rootPath +"\" key=\"files\">"
				+ "Files</a></li><li><a href=\"/Music\" class=\"selected tr\" key=\"music\">Music</a>"
				+ "</li><li><a href=\"/Videos\" class=\"tr\" key=\"videos\">Videos</a></li><li>"
				+ "<a href=\"/Photos\" class=\"tr\" key=\"photos\">Photos</a></li><li><a href=\"/Documents\">Documents</a></li></ul></td></tr></tbody></table></div>");

		handler.pageWriter.write("<div id=\"contentwrapper\"><div id=\"contentcolumn\"><div class=\"innertube\">");

		// The hidden action, data_file and third_param inputs are left empty here. The form posts
		// to rootPath and wraps the table, which is closed further down.
		handler.pageWriter.write("<form  id=\"filelist\" action=\"" + handler.rootPath + "\" name=\"filelist\" method=\"post\">"
				+ "<div><input type=\"hidden\" name=\"action\"><input type=\"hidden\" name=\"data_file\"><input type=\"hidden\" name=\"third_param\"></div>");
		handler.pageWriter.write("<div id=\"navdiv\">&nbsp; Music &nbsp;<a href=\"/Music\"><img src=\""+ handler.rootPath  + "/.wifidroid/images/refresh.png" 
				+ "\"></a> </div>");
		// The five col widths (30+16+20+20+14) add up to 100%, matching the five th headers and
		// the five td cells of each row.
		handler.pageWriter.write("<table class=\"display dataTable\" id=\"gradientstyle\" width=\"100%\"><col width=\"30%\"><col width=\"16%\">"
				+ "<col width=\"20%\"><col width=\"20%\"><col width=\"14%\"><thead><tr><th>Display Name</th><th>Date</th><th>Artist</th>"
				+ "<th>Album</th><th>Download</th></tr></thead><tbody>");
		// With a null or empty cursor no rows are written, and the footer reports whatever
		// handler.count already holds.
		if (handler.musicCursor != null && handler.musicCursor.getCount() > 0) {
			while (handler.musicCursor.moveToNext()) {
				// getColumnIndex returns -1 for a missing column, whereas the
				// getColumnIndexOrThrow calls below throw IllegalArgumentException instead.
				handler.dataPath = handler.musicCursor.getString(handler.musicCursor
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				File file = new File(handler.dataPath);
				String fileNameD = file.getName();
				handler.title = handler.musicCursor.getString(handler.musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				handler.artist = handler.musicCursor.getString(handler.musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				handler.displayName = handler.musicCursor.getString(handler.musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				handler.album = handler.musicCursor.getString(handler.musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
				// ALBUM_ID is used only to build the cover-art content URI; it is not printed.
				Long albumId = handler.musicCursor.getLong(handler.musicCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
				Uri sArtworkUri = Uri
						.parse("content://media/external/audio/albumart");
				Uri albumArtPath = ContentUris.withAppendedId(sArtworkUri, albumId);
				String coverArtPath = handler.getDataPath(albumArtPath);
				// A track is listed only if its file exists and its parent folder is not hidden.
				// On Unix-like systems, File.isHidden means the name starts with a dot, so tracks
				// under such a folder are skipped and not counted.
				boolean fileExists =file.exists();
				boolean isHidden=file.getParentFile().isHidden();
				boolean fileHide=(!isHidden&fileExists)?true:false;
				if (fileHide) {
					// Incremented only for rows actually written, so the footer total can be
					// smaller than the cursor's row count.
					handler.count++;
					// Cursor text is passed through escapeHtml before it goes into attributes or
					// cell text. The link's name and poster attributes carry the title and cover
					// path for the page's player script. The date cell formats lastModified
					// milliseconds as day/month/four-digit year with 24-hour time.
					handler.pageWriter
					.write("<tr><td><span class=\"description\"><a href=\""
							+  escapeHtml(handler.dataPath)
							+ "\" class=\"song\" name=\""+escapeHtml(handler.title)+"\" poster=\""+ escapeHtml(coverArtPath) +"\"><img src=\""
							+escapeHtml(coverArtPath)
							+"\" width=\"22\" height=\"22\"/>"
							+  escapeHtml(handler.displayName)
							+ "</a></span></td><td>"
							+ new SimpleDateFormat(
									"dd/MM/yyyy HH:mm:ss").format(new Date(
									file.lastModified()))
							+ "</td><td><span class=\"description\">"
							+ escapeHtml(handler.artist) + "</span></td><td><span class=\"description\">"
							+ escapeHtml(handler.album) + "</span></td><td><a href=\""+  escapeHtml(handler.dataPath) + "\" download=\"" + escapeHtml(fileNameD) + "\">download</a></td></tr>");
				}
			}

		}
		// The cursor is closed only after the loop has read every row; any later writeTo call on
		// this handler needs a fresh cursor.
		if (handler.musicCursor != null) {
			handler.musicCursor.close();
		}
		// A failure writing the total is printed and the page carries on. IOExceptions from the
		// other writes still propagate to the caller.
		try {
			handler.pageWriter.write("<tfoot><tr><td colspan=\"5\">" + "Total : "+ handler.count + " file(s) </td></tr></tfoot>");
		} catch (Exception e) {
			e.printStackTrace();
		}

		handler.pageWriter.write("</tbody></table></form></div></div></div>");
		handler.pageWriter.write("<div id=\"rightcolumn\"><div class=\"innertube\">");

		handler.pageWriter.write("<div id=\"content\">");

		// The audioplayer.html asset is read whole through handler.readStream and inserted as-is
		// into the right column.
		InputStream audioPlayerStream=handler.appContext.getResources().getAssets().open("audioplayer.html");
			handler.pageWriter.write(handler.readStream(audioPlayerStream));

		handler.pageWriter.write("<div><br><div class=\"fieldset flash\"><span class=\"legend\">"
				+ handler.deviceModel + "</span><table width=\"100%\">");
		
		// The same formatted battery level is written twice: once as the CSS width percentage of
		// the bar and once as the visible label.
		handler.pageWriter.write("<tr><td width=\"30%\">Battery : </td><td width=\"70%\">"
				+"<div class=\"progress\"><div class=\"bar\" style=\"width:" +handler.countFormat.format(handler.getBatteryLevel())
				+"%\"></div><div class=\"percent\"><font "
				+"size=\"2pt\">" +handler.countFormat.format(handler.getBatteryLevel()) +"%</font></div></div></td></tr></table></div></div>");
		
		
		handler.pageWriter.write("<div id=\"ratediv\" align=\"justify\"><br>"
				+ "Let us know what you think. It helps us improve our application."
				+ "<br>If you find our app handy,consider rating it.<br><a href=\"https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\" target=\"_blank\"><img src=\"" 
				+ handler.rootPath + "/.wifidroid/images/rate.png\">&nbsp;Rate us on Google Play "
				+ "</a><a href=\"mailto:recipient?Subject=App%20Recommendation&body=I have been using WifiDroid and I think you might like it. Check it out on  GooglePlay  at :https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\"><br>");
		handler.pageWriter.write("<img src=\"" + handler.rootPath
				+ "/.wifidroid/images/mail.png\">&nbsp;Share our app via email</a>"
				+ "<br> <a href=\"mailto:feedback@mail.example?Subject=Feedback&body=I have been using WifiDroid and my thoughts are:\">"
				+ "<img src=\"" + handler.rootPath
				+ "/.wifidroid/images/mail.png\">&nbsp;" + "We welcome any suggestions/feedback </a> </div>");

		// The three closing divs end the content, innertube and rightcolumn blocks. The progress
		// dialog and fade overlay follow as siblings for the page scripts to show.
		handler.pageWriter.write("</div></div></div>" + "<div id=\"progress_dialog\" class=\"msg\">"
				+ "<div"
				+ "><img src=\"" + handler.rootPath +
				"/.wifidroid/icons/loading.gif\" alt=\"loading\" width=\"100\" height =\"100\" >"
				+ "</div><div>Please wait...</div></div><div id=\"fade\" class=\"overlay\"></div>");
		handler.pageWriter.write("<div id=\"footer\" style=\"min-height:76px\">&copy WifiDroid</div>"
				+ "</div></body>" + "</html>");
		// OutputStreamWriter buffers its output, so without this flush the tail of the page may
		// never reach the response stream.
		handler.pageWriter.flush();
	}
	
}
