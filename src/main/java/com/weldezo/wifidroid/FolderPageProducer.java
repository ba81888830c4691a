/*
 * Renders the file-browser page for the handler's current request path as one HTML stream. writeTo
 * holds the FileServerHandler's monitor for the whole page and calls writePage, which picks one of
 * two templates from legacyArg and writes the header, navigation, breadcrumb and action buttons.
 * It then calls the handler's listDirectory between the table head and the totals footer, and
 * finishes with a storage and battery panel and an upload section matching the template. Paths go
 * into HTML through escapeHtml and into inline JavaScript string literals through escapeJs.
 */
package com.weldezo.wifidroid;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class FolderPageProducer implements ContentProducer {
    final FileServerHandler server;

    FolderPageProducer(FileServerHandler server) {
        this.server = server;
    }

    // The page reads the handler's fields as it streams, so its other requests wait till it ends.
    public void writeTo(OutputStream stream) throws IOException {
        synchronized (this.server) {
            writePage(stream);
        }
    }

    /**
     * Must run with the handler's monitor held, as writeTo does, because it reads and sets handler
     * fields such as writer and statusNote.
     */
    private void writePage(OutputStream stream) throws IOException {
        FileServerHandler handler = this.server;
        // Every write below goes through handler.writer rather than a local variable.
        handler.writer = new OutputStreamWriter(stream);

        // legacyArg must be non-null; "legacy" in any letter case picks the file-transfer template
        // and the status section near the end, and anything else picks the drag-and-drop template
        // and the upload form.
        if (handler.legacyArg.equalsIgnoreCase("legacy")) {
            handler.writer.write(handler.pageBuilder.getFileTransferPageHtml());
        } else {
            handler.writer.write(handler.pageBuilder.getDragDropPageHtml());
        }

        handler.writer.write("<div id=\"topsection\"><div class=\"innertube\"><table width=\"100%\"><tr><td>" + "<img src=\"" + this.server.storagePath + "/.wifidroid/images/Logo-Web.png\"></td>" + "<td><form name=\"search\" method=\"get\" action=\"/search\" onsubmit=\"return validateForm();\"><table class=\"search\"><tr><td>" + "<input type=\"text\" name=\"file\" style=\"width:400px;border-radius:4px;line-height:1.5em;\"/></td>" + "<td><input type=\"submit\" class=\"srch\" value=\"\" onsubmit=\"return validateForm();\"></td></tr></table></form></td>" + "<td><div id=\"fontdiv\"><input class=\"resizefont\" name=\"reSize\" type=\"button\" value=\"&nbsp;A+&nbsp;\" onclick=\"resizeText(1)\" />" + "<input class=\"resizefont\" name=\"reSize2\" type=\"button\" value=\"&nbsp;A-&nbsp;\" onclick=\"resizeText(-1)\" /></div></td></tr></table></div></div>");
        handler.writer.write("<div id=\"nav\"><table width=\"100%\"><tbody><tr><td width=\"29%\"><input type=\"button\" value=\"Back\" class=\"back\" onclick=\"return goBack();\">" + "<input type=\"button\" class=\"up\" value=\"Up One Level\" onClick=\"return goParent('" + escapeJs(this.server.parentDir) + "');\"/>" + "<input type=\"button\" class=\"forward\" value=\"Forward\" onclick=\"return goForward();\"></td>" + "<td><ul id=\"list-nav\"><li><a href=\"" + this.server.storagePath + "\" class=\"selected\" >Files</a></li>" + "<li><a href=\"/Music\" key=\"music\">Music</a></li>" + "<li><a href=\"/Videos\" class=\"tr\" key=\"videos\">Videos</a></li>" + "<li><a href=\"/Photos\" class=\"tr\" key=\"photos\">Photos</a></li>" + "<li><a href=\"/Documents\">Documents</a></li></ul></td></tr></tbody></table></div>");

        handler.writer.write("<div id=\"contentwrapper\"><div id=\"contentcolumn\"><div class=\"innertube\">");
        // The breadcrumb HTML from the file manager is inserted as returned; requestPath in the
        // refresh link's href is HTML-escaped.
        handler.writer.write("<form  id=\"filelist\" action=\"\" name=\"filelist\" method=\"post\"><div><input type=\"hidden\" name=\"action\">" + "<input type=\"hidden\" name=\"data_file\"><input type=\"hidden\" name=\"third_param\">" + "</div><div id=\"navdiv\">&nbsp;<span class=\"tr\" key=\"cd\">You are here</span>:" + this.server.fileManager.toBreadcrumbHtml(this.server.requestPath) + "&nbsp;<a href=\"" + escapeHtml(this.server.requestPath) + "\"><img src=\"" + this.server.storagePath + "/.wifidroid/images/refresh.png\"></a>" + "</div>");
        handler.writer.write("<div id=\"commonactions\"><input type=\"checkbox\" name=\"selectall\" onclick=\"selectAll(this);\">" + "<input value=\"Add Folder\" type=\"button\" class=\"caa\"  onClick=\"return confirmNewFolder('" + escapeJs(this.server.requestPath) + "');\"/>" + "<input type=\"button\" class=\"cac\" value=\"Copy\" onClick=\"return copySelected('" + escapeJs(this.server.requestPath) + "');\"/>" + "<input type=\"button\" class=\"cad\" value=\"Delete\" onClick=\"return deleteSelected();\" key=\"delete\">" + "<input type=\"button\" class=\"cam\" value=\"Move\" onClick=\"return moveSelected('" + escapeJs(this.server.requestPath) + "');\"/>" + "<input type=\"button\" class=\"cado\" value=\"Download\" onClick=\"return downloadSelected('" + escapeJs(this.server.requestPath) + "');\">" + "<input type=\"button\" value=\"Zip\" class=\"caz\" onClick=\"return confirmZipAll('" + escapeJs(this.server.requestPath) + "','Archive.zip');\"/>" + "<input type=\"button\" class=\"cauz\" value=\"Unzip\" onClick=\"return confirmUnzipAll('" + escapeJs(this.server.requestPath) + "');\"/></div>");
        handler.writer.write("<table class=\"display dataTable\" id=\"gradientstyle\" width=\"100%\"><col width=\"34%\"><col width=\"12%\"><col width=\"20%\"><col width=\"34%\">" + "<thead><tr><th class=\"tr\" key=\"name\">Name</th><th class=\"tr\" key=\"size\">Size</th><th class=\"tr\" key=\"date\">Last Modified</th><th class=\"tr\" key=\"actions\">Actions</th></tr></thead><tbody>");
        // statusNote is set to the request path and then passed as the folder to list, so the
        // listing covers the same folder as the breadcrumb.
        handler.statusNote = handler.requestPath;

        try {
            // Any exception from listing is caught and its message discarded, so the page still
            // gets its footer and closing markup.
            handler.listDirectory(handler.statusNote);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        try {
            // The footer reads the counters on server as they stand after the handler.
            handler.writer.write("</tbody><tfoot><tr><td colspan=\"4\">Directory Total :" + this.server.dirCount + " folder(s) / " + this.server.formatSize(this.server.totalSize) + " in " + this.server.fileCount + " file(s)</td></tr></tfoot>");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        handler.writer.write("</table></form></div></div></div>");
        handler.writer.write("<div id=\"rightcolumn\"><div class=\"innertube\">");
        handler.writer.write("<div id=\"content\"><div><div class=\"fieldset flash\"><span class=\"legend\">" + this.server.deviceModel + "</span><table width=\"100%\"><tr><td width=\"30%\">");
        handler.writer.write(this.server.storageLabel + "</td><td width=\"70%\"><div class=\"progress\">");
        // The used percentage is rounded to a whole number before sizeFormat formats it as the bar
        // width, e.g. 37.6 gives 38; the label shows free and total space as text.
        handler.writer.write("<div class=\"bar\" style=\"width:" + this.server.sizeFormat.format(Math.round(StorageInfo.getUsedPercent(this.server.requestPath) * 100.0D / 100.0D)) + "% \"></div>" + "<div class=\"percent\"><font size=\"2pt\">" + this.server.formatFreeSpace(this.server.requestPath) + " free of " + this.server.formatTotalSpace(this.server.requestPath) + "</font></div></div>");
        handler.writer.write("</td></tr>");
        handler.writer.write("<tr><td width=\"30%\">Battery : </td>" + "<td width=\"70%\"><div class=\"progress\"><div class=\"bar\" style=\"width:" + this.server.countFormat.format(this.server.getBatteryLevel()) + "%\"></div><div class=\"percent\"><font size=\"2pt\">" + this.server.countFormat.format(this.server.getBatteryLevel()) + "%</font></div></div></td></tr></table></div></div>");
        if (handler.legacyArg.equalsIgnoreCase("legacy")) {
            handler.writer.write(handler.pageBuilder.getUploadStatusHtml());
        } else {
            handler.writer.write(handler.pageBuilder.getUploadFormHtml());
        }

        handler.writer.write("</div></div><div id=\"progress_dialog\" class=\"msg\"><div><img src=\"" + this.server.storagePath + "/.wifidroid/icons/loading.gif\" alt=\"loading\" width=\"100\" height =\"100\" ></div>" + "<div>Please wait...</div></div><div id=\"fade\" class=\"overlay\"></div>");
        handler.writer.write("<div id=\"footer\" style=\"min-height:76px\">&copy WifiDroid</div></div></body></html>");
        handler.writer.flush();
        // Closing the writer also closes the response stream, so nothing can be written to it
        // after this.
        handler.writer.close();
    }

    /**
     * Escapes the same five characters as the Documents page: & < > " ' become entities and null
     * becomes the text null, e.g. a<b becomes a&lt;b. Used for element text and double-quoted
     * attributes.
     */
    static String escapeHtml(String text) {
        String value = String.valueOf(text);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String escapeJs(String text) {
        String value = String.valueOf(text);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '/' || c == '.' || c == '_' || c == '-' || c == ' ') {
                sb.append(c);
            } else {
                // A char is 16 bits, so %04x always gives exactly four digits; a character outside
                // the basic plane arrives as two surrogate chars, each escaped on its own, which
                // JavaScript joins back together.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
