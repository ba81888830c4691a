/*
 * Streams the HTML of a directory page for FileBrowserHandler: a header with search, navigation,
 * breadcrumb, the file table, a storage and battery sidebar, and a footer. It is the content
 * producer of the entity set in sendHtmlListing, so it runs when the response body is sent. It
 * reads the handler's fields, such as browsedPath, parentDir, storageRoot and the counters, at
 * that moment. It installs its own writer as handler.outputWriter so this page and listDirectory's
 * row writers share one stream, and flushes it at the end.
 */
package com.weldezo.wifidroid;

import static com.weldezo.wifidroid.FolderPageProducer.escapeHtml;
import static com.weldezo.wifidroid.FolderPageProducer.escapeJs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class IndexPageWriter implements ContentProducer {
	final FileBrowserHandler handler;
	
	IndexPageWriter(FileBrowserHandler mainUiHandler){
		handler = mainUiHandler;
	
	}

	// The page reads the handler's fields as it streams, so its other requests wait till it ends.
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		synchronized (handler) {
			writePage(outstream);
		}
	}

	/**
	 * Writes the page in document order. The rows must fall between the table head and foot, so
	 * listDirectory is called there, and the footer totals are written only after it has filled
	 * the counters.
	 */
	private void writePage(OutputStream outstream) throws IOException {
		// Replaced for every page, so the row writers always write to the current response's
		// stream.
		handler.outputWriter = new OutputStreamWriter(outstream, "UTF-8");
		handler.outputWriter.write(handler.pageHeader.getFileTransferPageHtml());	
				handler.outputWriter
						.write("<div id=\"topsection\"><div class=\"innertube\">"
								+ "<table width=\"100%\"><tr><td><img src=\""
								+ handler.storageRoot+"/.wifidroid/images/Logo-Web.png\">"
								+ "</td><td><form name=\"search\" method=\"get\""
								+ " action=\"/search\" onsubmit=\"return"
								+ " validateForm();\"><table class=\"search\">"
								+ "<tr><td><input type=\"text\" name=\"file\" style=\"width:400px;border-radius:4px;line-height:1.5em;\"/></td>"
								+ "<td><input type=\"submit\" class=\"srch\""
								+ " value=\"\" "
								+ "onsubmit=\"return validateForm();\"></td></tr></table>"
								+ "</form></td>"
								+ "<td><div id=\"fontdiv\"><input class=\"resizefont\" name=\"reSize\" type=\"button\" value=\"&nbsp;A+&nbsp;\" onclick=\"resizeText(1)\" /><input class=\"resizefont\" name=\"reSize2\" type=\"button\" value=\"&nbsp;A-&nbsp;\" onclick=\"resizeText(-1)\" /></div></td></tr></table></div></div>");
				// parentDir was set in handle from the requested path; escapeJs is used because it
				// sits inside a quoted script argument.
				handler.outputWriter
						.write("<div id=\"nav\"><table width=\"100%\"><tbody><tr><td width=\"29%\">"
								+ "<input type=\"button\" value=\"Back\" class=\"back\" onclick=\"return goBack();\">"
								+ "<input type=\"button\" class=\"up\" value=\"Up One Level\" onClick=\"return goParent('"
								+ escapeJs(handler.parentDir)
								+ "');\"/>"
								+ "<input type=\"button\" class=\"forward\" value=\"Forward\" onclick=\"return goForward();\"></td>"
								+ "<td><ul id=\"list-nav\"><li><a href=\""
								+ handler.storageRoot
								+ "\" key=\"files\">Files</a></li>"
								+ "<li><a href=\"/Music\" key=\"music\">Music</a></li>"
								+ "<li><a href=\"/Videos\" class=\"tr\" key=\"videos\">Videos</a></li>"
								+ "<li><a href=\"/Photos\" class=\"tr\" key=\"photos\">Photos</a></li>"
								+ "<li><a href=\"/Documents\">Documents</a></li></ul>"
								+ "</td></tr></tbody></table></div>");
				handler.outputWriter
						.write("<div id=\"contentwrapper\"><div id=\"contentcolumn\"><div class=\"innertube\">");
				// The hidden inputs come in the order action, data_file, third_param, which is the
				// positional order in which handle reads posted fields.
				handler.outputWriter
						.write("<form  id=\"filelist\" action=\"\" name=\"filelist\" method=\"post\">"
								+ "<div><input type=\"hidden\" name=\"action\"><input type=\"hidden\" name=\"data_file\"><input type=\"hidden\" name=\"third_param\"></div>"
								+ "<div id=\"navdiv\">&nbsp;You are here:"
								+ handler.fileManager
										.toBreadcrumbHtml(handler.browsedPath)
								+ "&nbsp;"
								+ "<a href=\""
								+ escapeHtml(handler.browsedPath)
								+ "\">"
								+ "<img src=\""
								+ handler.storageRoot+"/.wifidroid/images/refresh.png\"></a>"
								+ "</div>");
			
				handler.outputWriter
						.write("<div id=\"commonactions\">&nbsp;&nbsp;'Read Only' folder-Actions Disabled</div>");
				handler.outputWriter
						.write("<table class =\"display dataTable\"id=\"gradientstyle\" width=\"100%\">"
								+ "<col width=\"34%\"><col width=\"12%\"><col width=\"20%\">"
								+ "<col width=\"34%\">"
								+ "<thead><tr><th>Name</th><th>Size</th>"
								+ "<th>Last Modified</th><th>Actions</th></tr></thead><tbody>");

				// The row writers list currentDirectory, which is set here to the decoded request
				// path.
				handler.currentDirectory = handler.browsedPath;

				// Listing errors are printed and swallowed so the table still closes and the page
				// completes; rows already written stay.
				try {
					handler.listDirectory(handler.currentDirectory);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reads the counters listDirectory just filled; e.g. files of 1,536 and 500 bytes
				// leave listedSize at 2036 and listedFileCount at 2.
				try {
					handler.outputWriter.write("</tbody>"
							+ "<tfoot>"
							+ "<tr><td colspan=\"4\">Directory Total :"
							+ handler.folderCount
							+ " folder(s) / "
							+ handler.formatSize(handler.listedSize)
							+ " in "
							+ handler.listedFileCount + " file(s)" + "</td></tr></tfoot>");
				} catch (Exception e) {

					e.printStackTrace();
				}
				handler.outputWriter.write("</table>");
				handler.outputWriter.write("</form></div></div></div>");
				handler.outputWriter
						.write("<div id=\"rightcolumn\"><div class=\"innertube\">");
				handler.outputWriter
						.write("<div id=\"content\"><div>"
								+ "<div class=\"fieldset flash\"><span class=\"legend\">"
								+ handler.deviceModel
								+ "</span>"
								+ "<table width=\"100%\"><tr><td width=\"30%\">");
				handler.outputWriter.write(handler.internalStorageLabel
						+ "</td><td width=\"70%\"><div class=\"progress\">");

				// The used-data percentage is rounded to a whole number for the bar width; the
				// label gives free and total space for the volume holding browsedPath.
				handler.outputWriter
						.write("<div class=\"bar\" style=\"width:"
								+ handler.storageFormat.format(Math
										.round(StorageInfo
												.getDataUsedPercent()
												* 100 / 100))
								+ "% \"></div>"
								+ "<div class=\"percent\">"
								+ "<font size=\"2pt\">"
								+ handler.formatFreeSpace(handler.browsedPath)
								+ " free of "
								+ handler.formatTotalSpace(handler.browsedPath)
								+ "</font></div></div>");
				handler.outputWriter.write("</td></tr>");
				// getBatteryLevel is called twice, once for the bar width and once for the label.
				handler.outputWriter
						.write("<tr><td width=\"30%\">Battery:</td><td width=\"70%\">"
								+ "<div class=\"progress\">"
								+ "<div class=\"bar\" style=\"width:"
								+ handler.getBatteryLevel()
								+ "%\"></div>"
								+ "<div class=\"percent\"><font size=\"2pt\">"
								+ handler.getBatteryLevel()
								+ "%</font>"
								+ "</div></div></td></tr></table></div>"
								+ "</div>");
				handler.outputWriter
						.write("<div id=\"ratediv\" align=\"justify\"><br>Let us know what you think. It helps us improve our application.<br>If you find our app handy,consider rating it."
								+ "<br><a href=\"https://play.google.com/store/apps/details?id="
								+ "com.weldezo.wifidroid\" target=\"_blank\">"
								+ "<img src=\""
								+ handler.storageRoot+"/.wifidroid/images/rate.png\">"
								+ "&nbsp;Rate us on Google Play </a>"
								+ "<a href=\"mailto:recipient?Subject=App%20Recommendation&body=I have been using WifiDroid and I think you might like it. Check it out on  GooglePlay  at :https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\">"
								+ "<br>");
				handler.outputWriter
						.write("<img src=\""
								+ handler.storageRoot+"/.wifidroid/images/mail.png\">"
								+ "&nbsp;Share our app via email</a><br>"
								+ " <a href=\"mailto:feedback@mail.example?Subject=Feedback&body=I have been using WifiDroid and my thoughts are:\">"
								+ "<img src=\""
								+ handler.storageRoot
								+ "/.wifidroid/images/mail.png\">&nbsp;We welcome any suggestions/feedback </a> </div>");
				handler.outputWriter
						.write("</div></div></div><div id=\"progress_dialog\" class=\"msg\">"
								+ "<div><img src=\""
								+ handler.storageRoot
								+ "/.wifidroid/icons/loading.gif\" alt=\"loading\" width=\"100\" height =\"100\" >"
								+ "</div><div>Please wait...</div></div><div id=\"fade\" class=\"overlay\"></div>");
				handler.outputWriter
						.write("<div id=\"footer\" style=\"min-height:76px\">&copy WifiDroid</div></div></body></html>");
				

		// OutputStreamWriter buffers, so without this flush the tail of the page could stay
		// unwritten when the producer returns. The writer is not closed, leaving the stream to the
		// entity.
		handler.outputWriter.flush();

	}
}
