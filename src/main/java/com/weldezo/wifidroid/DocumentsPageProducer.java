/*
 * Builds the Documents page as one HTML response. writeTo writes the template head, header,
 * navigation and table head, then walks the files found recursively under storagePath that have
 * one of eight document extensions, adding a table row for each file that passes the hidden-folder
 * test. After the rows it writes a count footer, a device and battery panel and the closing
 * markup. Each row's values pass through PageRequestHandler fields (filePath, fileName, extension,
 * mimeType, documentCount), all set just before the row that reads them. File names, paths and
 * types reach the HTML only through escapeHtml.
 */
package com.weldezo.wifidroid;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.http.entity.ContentProducer;

/**
 * Holds only the handler whose fields and writer it uses; each writeTo call renders the whole page
 * into the stream it is given.
 */
class DocumentsPageProducer implements ContentProducer {
    final PageRequestHandler owner;

    DocumentsPageProducer(PageRequestHandler owner) {
        this.owner = owner;
    }

    public void writeTo(OutputStream stream) throws IOException {
        PageRequestHandler handler = this.owner;
        // The writer uses the platform default charset and is kept in owner.pageWriter; every later
        // write goes through that field. This method flushes it at the end but never closes it.
        handler.pageWriter = new OutputStreamWriter(stream);
        // The template supplies the page's opening markup; everything after it is appended in
        // document order, so the order of writes below is the page layout.
        handler.pageWriter.write(handler.template.getDocumentsPageHtml());
        handler.pageWriter.write("<div id=\"topsection\"><div class=\"innertube\"><table width=\"100%\"><tr><td>" + "<img src=\"" + this.owner.storagePath + "/.wifidroid/images/Logo-Web.png\"></td>" + "<td><form name=\"search\" method=\"get\" action=\"/search\" onsubmit=\"return validateForm();\"><table class=\"search\"><tr><td>" + "<input type=\"text\"name=\"file\" style=\"width:400px;border-radius:4px;line-height:1.5em;\"/></td>" + "<td><input type=\"submit\" class=\"srch\" value=\"\" onsubmit=\"return validateForm();\"></td></tr></table></form></td>" + "<td><div id=\"fontdiv\"><input class=\"resizefont\" name=\"reSize\" type=\"button\" value=\"&nbsp;A+&nbsp;\" onclick=\"resizeText(1)\" />" + "<input class=\"resizefont\" name=\"reSize2\" type=\"button\" value=\"&nbsp;A-&nbsp;\" onclick=\"resizeText(-1)\" /></div></td></tr></table></div></div>");
        handler.pageWriter.write("<div id=\"nav\"><table width=\"100%\"><tbody><tr><td width=\"29%\"><input type=\"button\" value=\"Back\" class=\"back\" onclick=\"return goBack();\">" + "<input type=\"button\" class=\"forward\" value=\"Forward\" onclick=\"return goForward();\"></td>" + "<td><ul id=\"list-nav\"><li><a href=\"" + this.owner.storagePath + "\" key=\"files\">Files</a></li>" + "<li><a href=\"/Music\" class=\"tr\" key=\"music\">Music</a></li>" + "<li><a href=\"/Videos\" class=\"tr\" key=\"videos\">Videos</a></li>" + "<li><a href=\"/Photos\" class=\"tr\" key=\"photos\">Photos</a></li>" + "<li><a href=\"/Documents\" class=\"selected\">Documents</a></li></ul></td></tr></tbody></table></div>");
        handler.pageWriter.write("<div id=\"contentwrapper\"><div id=\"contentcolumn\"><div class=\"innertube\">");
        handler.pageWriter.write("<form  id=\"filelist\" action=\"" + this.owner.storagePath + "\" name=\"filelist\" method=\"post\">" + "<div><input type=\"hidden\" name=\"action\"><input type=\"hidden\" name=\"data_file\"><input type=\"hidden\" name=\"third_param\"></div>");
        handler.pageWriter.write("<div id=\"navdiv\">&nbsp; Documents &nbsp;<a href=\"/Documents\"><img src=\"" + this.owner.storagePath + "/.wifidroid/images/refresh.png\"></a> " + "</div>");
        handler.pageWriter.write("<table class=\"display dataTable\" id=\"gradientstyle\" width=\"100%\"><col width=\"30%\"><col width=\"16%\"><col width=\"28%\"><col width=\"12%\"><col width=\"14%\"><thead><tr><th>Display Name</th><th>Date</th><th>Mime-Type</th><th>Extension</th><th>Download</th></tr></thead><tbody>");
        // Files are matched by the name suffix after a dot, and the search descends into every
        // subfolder, including hidden ones, which the filter in the loop then deals with.
        List<File> documents = (List<File>) FileUtils.listFiles(new File(this.owner.storagePath), new String[]{"doc", "pdf", "docx", "xls", "rtf", "xlsx", "ppt", "pptx"}, true);

        for (File file : documents) {
            // exists is read once per file and feeds the filter below; listing and checking are
            // separate steps, so a file removed in between is skipped unless it counts as hidden.
            boolean exists = file.exists();
            // Existing files outside hidden folders, plus every hidden file
            if (!file.getParentFile().isHidden() & exists | file.isHidden()) {
                // documentCount is only added to here, never reset, so the footer shows the
                // handler's value after this loop, including any count it held before writeTo
                // began.
                ++handler.documentCount;
                // filePath must be set before extension, which is derived from it: "/x/notes.v2.docx"
                // gives extension "docx".
                handler.filePath = file.getAbsolutePath();
                handler.fileName = file.getName();
                handler.extension = FilenameUtils.getExtension(handler.filePath);
                // A path with no known type gets an empty string, so the Mime-Type cell is blank;
                // escapeHtml would otherwise print a null as the word null.
                if (PageRequestHandler.contentTypeOf(handler.filePath) != null) {
                    handler.mimeType = PageRequestHandler.contentTypeOf(handler.filePath);
                } else {
                    // owner and handler are the same object, so this sets the same mimeType field
                    // as the other branch; without it the row would show the previous file's type.
                    this.owner.mimeType = "";
                }

                // The link and the download attribute use the absolute device path, the icon URL
                // is storagePath plus the resolver's icon path, and the date comes from a fresh
                // SimpleDateFormat in the default time zone.
                handler.pageWriter.write("<tr><td><span class=\"description\"><a href=\"" + escapeHtml(this.owner.filePath) + "\"><img src=\"" + this.owner.storagePath + FileIconResolver.getIconPath(this.owner.fileName) + "\" width=\"22\" height=\"22\"/>" + escapeHtml(this.owner.fileName) + "</a></span></td>" + "<td>" + (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(new Date(file.lastModified())) + "</td>" + "<td><span class=\"description\">" + escapeHtml(this.owner.mimeType) + "</span></td>" + "<td><span class=\"description\">" + escapeHtml(this.owner.extension) + "</span></td>" + "<td><a href=\"" + escapeHtml(this.owner.filePath) + "\" download=\"" + escapeHtml(this.owner.fileName) + "\">download</a></td></tr>");
            }
        }

        // Only this write is guarded: an exception here is printed and writing goes on with the
        // next line.
        try {
            handler.pageWriter.write("<tfoot><tr><td colspan=\"5\">Total : " + this.owner.documentCount + " file(s) </td></tr></tfoot>");
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.pageWriter.write("</tbody></table></form></div></div></div>");
        handler.pageWriter.write("<div id=\"rightcolumn\"><div class=\"innertube\">");
        handler.pageWriter.write("<div id=\"content\">");
        handler.pageWriter.write("<div><div class=\"fieldset flash\"><span class=\"legend\">" + this.owner.deviceModel + "</span><table width=\"100%\">");
        // getBatteryLevel is called twice, once for the bar width and once for the label, and both
        // results are formatted by countFormat.
        handler.pageWriter.write("<tr><td width=\"30%\">Battery : </td>" + "<td width=\"70%\"><div class=\"progress\"><div class=\"bar\" style=\"width:" + this.owner.countFormat.format(this.owner.getBatteryLevel()) + "%\"></div><div class=\"percent\"><font size=\"2pt\">" + this.owner.countFormat.format(this.owner.getBatteryLevel()) + "%</font></div></div></td></tr></table></div></div>");
        handler.pageWriter.write("<div id=\"ratediv\" align=\"justify\"><br>Let us know what you think. It helps us improve our application.<br>If you find our app handy,consider rating it.<br><a href=\"https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\" target=\"_blank\"><img src=\"" + this.owner.storagePath + "/.wifidroid/images/rate.png\">&nbsp;Rate us on Google Play </a>" + "<a href=\"mailto:recipient?Subject=App%20Recommendation&body=I have been using WifiDroid and I think you might like it. Check it out on  GooglePlay  at :https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\"><br>");
        handler.pageWriter.write("<img src=\"" + this.owner.storagePath + "/.wifidroid/images/mail.png\">&nbsp;Share our app via email</a><br> " + "<a href=\"mailto:feedback@mail.example?Subject=Feedback&body=I have been using WifiDroid and my thoughts are:\"><img src=\"" + this.owner.storagePath + "/.wifidroid/images/mail.png\">&nbsp;We welcome any suggestions/feedback </a> </div>");
        handler.pageWriter.write("</div></div></div><div id=\"progress_dialog\" class=\"msg\"><div><img src=\"" + this.owner.storagePath + "/.wifidroid/icons/loading.gif\" alt=\"loading\" width=\"100\" height =\"100\" ></div>" + "<div>Please wait...</div></div><div id=\"fade\" class=\"overlay\"></div>");
        handler.pageWriter.write("<div id=\"footer\" style=\"min-height:76px\">&copy WifiDroid</div></div></body></html>");
        // Flushing pushes buffered characters into the response stream; without it the end of the
        // page could stay in the writer's buffer.
        handler.pageWriter.flush();
    }

    /**
     * Escapes the five characters that can end HTML text or a quoted attribute. Null becomes the
     * text "null". For example, a"b&c becomes a&quot;b&amp;c.
     */
    private static String escapeHtml(String text) {
        String value = String.valueOf(text);
        // Capacity starts at the input length; escapes only lengthen the text, so the builder may
        // grow.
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
}
