/*
 * Builds the HTML search-results page as the body of an HTTP response. writeTo writes a fixed
 * header, navigation and search form, then walks the tree under the server's root directory,
 * writing one row per matching file or folder. It ends with totals, a device and battery panel and
 * a footer. Every input and output goes through the shared SearchRequestHandler, which holds the
 * query, root directory, writer, filter and running counters, so its query and root must be set
 * before the entity is written.
 */
package com.weldezo.wifidroid;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.http.entity.ContentProducer;

import android.text.TextUtils;

class SearchPageWriter implements ContentProducer {

    final SearchRequestHandler server;

    SearchPageWriter(SearchRequestHandler server) {
        this.server = server;
    }

    public void writeTo(OutputStream outputstream) {
        try {
            // The writer is kept on the server rather than in a local and uses the platform
            // default charset; it is flushed at the end but never closed, so the stream stays with
            // its owner.
            server.outputWriter = new OutputStreamWriter(outputstream);
            server.outputWriter.write(server.pageHeader.getSearchResultsPageHtml());
            server.outputWriter.write("<div id=\"topsection\"><div class=\"innertube\"><table width=\"100%\"><tr><td><img src=\"" +
                    server.storageRoot + "/.wifidroid/images/Logo-Web.png\"></td>" +
                    "<td><form name=\"search\" method=\"get\" action=\"/search\" onsubmit=\"return validateForm();\"><table class=\"search\"><tr><td>" +
                    "<input type=\"text\" name=\"file\" style=\"width:400px;border-radius:4px;line-height:1.5em;\"/></td><td><input type=\"submit\" class=\"srch\" value=\"\" " +
                    "onsubmit=\"return validateForm();\">" +
                    "</td></tr></table></form></td><td>" +
                    "<div id=\"fontdiv\"><input class=\"resizefont\" name=\"reSize\" type=\"button\" value=\"&nbsp;A+&nbsp;\" " +
                    "onclick=\"resizeText(1)\" /><input class=\"resizefont\" name=\"reSize2\" type=\"button\" value=\"&nbsp;A-&nbsp;\" onclick=\"resizeText(-1)\" /></div>" +
                    "</td></tr></table></div></div>");
            server.outputWriter.write("<div id=\"nav\"><table width=\"100%\"><tbody><tr><td width=\"29%\"><input type=\"button\" value=\"Back\" class=\"back\" onclick=\"return goBack();\">" +
                       "<input type=\"button\" class=\"forward\" value=\"Forward\" onclick=\"return goForward();\"></td><td><ul id=\"list-nav\">" +
                       "<li><a href=\"" + server.storageRoot + "\" key=\"files\">Files</a></li>" +
                       "<li><a href=\"/Music\" key=\"music\">Music</a></li>"+
                       "<li><a href=\"/Videos\" class=\"tr\" key=\"videos\">Videos</a></li>" +
                       "<li><a href=\"/Photos\" class=\"tr\" key=\"photos\">Photos</a></li>" +
								"<li><a href=\"/Documents\">Documents</a></li>" +
								"</ul></td></tr></tbody></table></div>");
			server.outputWriter.write("<div id=\"contentwrapper\"><div id=\"contentcolumn\"><div class=\"innertube\">");

			server.outputWriter.write("<div id=\"navdiv\">&nbsp; Search Results </div>");

			server.outputWriter.write("<table class =\"display dataTable\" id=\"gradientstyle\" width=\"100%\"><col width=\"100%\"><thead><tr>" +
												"<th style=\"border-radius:5px 5px 0 0;border-bottom:1px solid black;\">&nbsp;Search Results for: " +
												(server.queryFile == null ? null : TextUtils.htmlEncode(server.queryFile)) + "</th></tr></thead><tbody>");

            // The filter reads server.queryFile back through this writer and accepts a name that
            // contains the query ignoring case, e.g. query "mp3" matches "Song.MP3".
            server.dataSource = new SearchFileFilter(this);
            // With TrueFileFilter as the directory filter, commons-io descends into every
            // subdirectory and returns every directory it visits, the root included, alongside the
            // non-directory files the search filter accepts; only files are narrowed by name here.
            List<File> matches = (List<File>) FileUtils.listFilesAndDirs(server.rootDir, server.dataSource, TrueFileFilter.INSTANCE);

				// Matching files and folders, each counted separately
				for (File match : matches) {
					if (match.isFile()) {
						// The counters live on the server and are only incremented here, so the
						// footer totals also include whatever counts the server already held.
						server.foundFiles++;
						server.outputWriter.write("<tr><td><a href=\"" + TextUtils.htmlEncode(match.getCanonicalPath()) 
														  + "\" style=\"text-decoration:none;\">Open File : "
														  + TextUtils.htmlEncode(match.getCanonicalPath()) + "</a> &nbsp;&nbsp;or ---><a href=\""
														  + TextUtils.htmlEncode(String.valueOf(match.getParent())) + "\">  Open containing folder " 
														  + "</a></td></tr>");
						
					}
					else if (match.isDirectory()) {
						// Directories come back unfiltered, so their names are matched here with
						// the same case-insensitive contains rule the filter applies to files.
						if (match.getName().toUpperCase().contains(server.queryFile.toUpperCase())) {
							server.foundFolders++;
							server.outputWriter.write("<tr><td><a href=\"" + TextUtils.htmlEncode(match.getCanonicalPath()) 
															  +"\" style=\"text-decoration:none;\">Folder : "
															  + TextUtils.htmlEncode(match.getCanonicalPath())  
															  + " </a></td></tr>");
						}
					}

				}
			server.outputWriter.write("</tbody><tfoot><tr><td colspan=\"1\">Total : "+ server.foundFiles
												   +" file(s) and "+ server.foundFolders + " folder(s) found </td></tr></tfoot>");
			server.outputWriter.write("</table></div></div></div>");
            server.outputWriter.write("<div id=\"rightcolumn\"><div class=\"innertube\">");
			server.outputWriter.write("<div id=\"content\"><div><div class=\"fieldset flash\"><span class=\"legend\">" + server.deviceModel + "</span><table width=\"100%\">");
			// getBatteryLevel is read twice, once for the bar width and once for the label, both
			// passed through the server's number format.
			server.outputWriter.write("<tr><td width=\"30%\">Battery : </td><td width=\"70%\"><div class=\"progress\"><div class=\"bar\" style=\"width:" + server.countFormat.format(server.getBatteryLevel()) + "%\"></div>"+
												"<div class=\"percent\"><font size=\"2pt\">" + server.countFormat.format(server.getBatteryLevel()) + "%</font></div></div></td></tr></table></div></div>");
			server.outputWriter.write("<div id=\"ratediv\" align=\"justify\"><br>Let us know what you think. It helps us improve our application.<br>" +
												"If you find our app handy,consider rating it.<br>"+
												"<a href=\"https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\" target=\"_blank\"><img src=\""+server.storageRoot+"/.wifidroid/images/rate.png\">&nbsp;Rate us on Google Play </a>" +
												"<a href=\"mailto:recipient?Subject=App%20Recommendation&body=I have been using WifiDroid and I think you might like it. Check it out on  GooglePlay  at :https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\"><br>"+   
												"<img src=\""+server.storageRoot+"/.wifidroid/images/mail.png\">&nbsp;Share our app via email</a><br> "+
												"<a href=\"mailto:feedback@mail.example?Subject=Feedback&body=I have been using WifiDroid and my thoughts are:\">"+
												"<img src=\""+server.storageRoot+"/.wifidroid/images/mail.png\">&nbsp;We welcome any suggestions/feedback </a> </div>");
			server.outputWriter.write("</div></div></div><div id=\"progress_dialog\" class=\"msg\"><div><img src=\""+server.storageRoot+"/.wifidroid/icons/loading.gif\" alt=\"loading\" width=\"100\" height =\"100\" ></div><div>Please wait...</div></div><div id=\"fade\" class=\"overlay\"></div>");
			server.outputWriter.write("<div id=\"footer\" style=\"min-height:76px\">&copy WifiDroid</div></div></body></html>");
	        // OutputStreamWriter buffers, so without this flush the tail of the page could stay
	        // unwritten.
	        server.outputWriter.flush();
        } catch (Throwable t) {
            	// rethrow never returns normally; the throw keyword only lets the compiler see
            	// that this path ends.
            	throw rethrow(t);
        }
    }

    // Rethrows the original exception unchanged, since writeTo declares no checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime and so cannot fail, and at the call site T is
        // inferred as RuntimeException, so no throws clause is required.
        throw (T) thrown;
    }
}
