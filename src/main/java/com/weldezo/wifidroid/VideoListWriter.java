/*
 * Streams the full HTML of the videos page for one response: a template head, a search bar,
 * navigation tabs, a table with one row per video from the cursor, a player taken from an asset, a
 * battery gauge and sharing links. All text goes through the owner's pageWriter, and rows are
 * counted in the owner's videoCount, so handler and writer share state during one write. The
 * cursor is closed before the rest of the page is written.
 */
package com.weldezo.wifidroid;

import org.apache.commons.io.FilenameUtils;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.ContentProducer;

/**
 * Writes the videos page as HTML into an output stream, listing the
 * media entries of the specified cursor.<br/>
 * The cursor is closed once its entries have been written.
 *
 */
class VideoListWriter implements ContentProducer {

	/**
	 * Supplies the template, storage root, counter and helper methods used throughout the page.
	 */
	final VideoListHandler owner;
	private final Cursor cursor;
	public VideoListWriter(VideoListHandler owner,Cursor cursor){
		this.owner = owner;
		this.cursor = cursor;
	}

	@Override
	public void writeTo(final OutputStream outstream)
			throws IOException {

		// A new writer is made on each call and encodes as UTF-8; it buffers, so output may not
		// reach outstream until the final flush.
		owner.pageWriter = new OutputStreamWriter(outstream,"UTF-8");
		owner.pageWriter.write(owner.pageTemplate.getVideosPageHtml());


		//Top Bar Start

		owner.pageWriter.write("<div id=\"topsection\"><div class=\"innertube\">"
				+"<table width=\"100%\"><tr><td>"
				+ "<img src" +"="+"\""+owner.storageRoot+"/.wifidroid/images/Logo-Web.png\">"
				+"</td><td>"
				+"<form name=\"search\" method=\"get\" action=\"/search\" onsubmit=\"return validateForm();\">"
				+"<table class=\"search\"><tr><td>"
				+"<input type=\"text\" name=\"file\" style=\"width:400px;border-radius:4px;line-height:1.5em;\"/>"
				+"</td><td>"
				+"<input type=\"submit\" class=\"srch\" value=\""+"\""+" onsubmit=\"return validateForm();\">"
				+"</td></tr></table>"
				+"</form>"
				+"</td><td>"
				+"<div id=\"fontdiv\"><input class=\"resizefont\" name=\"reSize\" type=\"button\" value=\"&nbsp;A+&nbsp;\" onclick=\"resizeText(1)\" /><input class=\"resizefont\" name=\"reSize2\" type=\"button\" value=\"&nbsp;A-&nbsp;\" onclick=\"resizeText(-1)\" /></div>"
				+"</td></tr></table>"
				+"</div></div>");

		//Top bar End

		//Menu Bar Start

		owner.pageWriter.write("<div id=\"nav\">"
				+"<table width=\"100%\"><tbody><tr><td width=\"29%\">"
				+"<input type=\"button\" value=\"Back\" class=\"back\" onclick=\"return goBack();\">"
				+"<input type=\"button\" class=\"forward\" value=\"Forward\" onclick=\"return goForward();\">"
				+"</td><td>"
				+"<ul id=\"list-nav\">"
				+"<li><a href=\""+owner.storageRoot+"\" key=\"files\">"+"Files"+"</a></li>"
				+"<li><a href=\"/Music\" class=\"tr\"" +" key=\"music\">"+"Music"+"</a></li>"
				+"<li><a href=\"/Videos\" class=\"selected tr\"" +" key=\"videos\">"+"Videos"+"</a></li>"
				+"<li><a href=\"/Photos\" class=\"tr\"" +" key=\"photos\">"+"Photos"+"</a></li>"
				+"<li><a href=\"/Documents\">"+"Documents"+"</a></li>"
				+"</ul>"
				+"</td></tr>"
				+"</tbody></table>"
				+"</div>");

		//Menu Bar End


		owner.pageWriter.write("<div id=\"contentwrapper\"><div id=\"contentcolumn\"><div class=\"innertube\">");		

		//File list Start		

		owner.pageWriter.write("<form  id=\"filelist\" action=\""+""+"\" name=\"filelist\" method=\"post\">");
		owner.pageWriter.write("<div><input type=\"hidden\" name=\"action\"><input type=\"hidden\" name=\"data_file\"><input type=\"hidden\" name=\"third_param\"></div>");

		// Image URLs are absolute storage paths, so they are served by the handler registered
		// under the storage root rather than by a separate image route.
		owner.pageWriter.write("<div id=\"navdiv\">&nbsp;"+" Videos "+"&nbsp;"+"<a href=\"/Videos\">"+"<img src=\""+owner.storageRoot+"/.wifidroid/images/refresh.png\">"+"</a>"+"</div>");

		owner.pageWriter.write("<table class=\"display dataTable\" id=\"gradientstyle\" width=\"100%\"><col width=\"45%\"><col width=\"18%\"><col width=\"13%\"><col width=\"12%\"><col width=\"12%\">"
				+"<thead><tr><th>"+"Display Name"+"</th><th>"+"Date"+"</th><th>"+"Type"+"</th><th>"
				+"Album"+"</th><th>Download</th></tr></thead><tbody>");

		// A null or empty cursor skips the loop, which leaves an empty table whose footer reads
		// Total : 0 file(s).
		if(cursor != null && cursor.getCount()>0)
			while (cursor.moveToNext()) {

				String data = cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.VideoColumns.DATA));

				File file = new File(data);
				String title = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
				// The type column comes from the file extension, not from a stored MIME type:
				// /sdcard/Movies/clip.mkv shows video/mkv.
				String mime="video"+"/"+FilenameUtils.getExtension(data);
				String disName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));
				String name=file.getName();
				String album = file.getParent();
				// The album is the last segment of the parent directory: for
				// /storage/emulated/0/DCIM/Camera, the substring after the final slash is Camera.
				int d=album.lastIndexOf("/")+1;
				int c=album.length();
				album=album.substring(d, c);
				boolean exists = file.exists();
				// isHidden is true for a directory whose name starts with a dot, so videos inside
				// such folders are skipped.
				boolean hidden = file.getParentFile().isHidden();

				// Only files that still exist and are not in a hidden folder are written and
				// counted, so the total can be lower than the cursor's row count.
				if (exists & !hidden)
				{
					owner.videoCount++;
					// Every value is escaped with TextUtils.htmlEncode. The absolute path is used
					// as the play link, the thumbnail query and the download link, and the date is
					// the file's modification time in the default time zone.
					owner.pageWriter.write("<tr><td><span class="+"\"description\""+"><a href=\""+TextUtils.htmlEncode(data)+ "\" class=\"video\" name=\""+TextUtils.htmlEncode(title)+"\">"+"<img src=\"/thumbnails?q="+TextUtils.htmlEncode(data)+"\" width=\"22\" height=\"22\">"+TextUtils.htmlEncode(disName)+"</a></span></td><td>"+new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(file.lastModified()))+"</td><td>" 
							+"<span class="+"\"description\""+">"+TextUtils.htmlEncode(mime)+"</span></td>"
							+"<td><span class="+"\"description\""+">"+TextUtils.htmlEncode(album)+"</span></td>"
							+"<td><a href="+"\""+TextUtils.htmlEncode(data)+"\""+" download="+"\""+TextUtils.htmlEncode(name)+"\""+">download</a></td></tr>"

							);
				}

			}//while

		if (cursor != null)
		{
			// The handler passes the cursor over without closing it, so it is released here once
			// every row has been read.
			cursor.close();
		}
		
		try {
			owner.pageWriter.write("<tfoot><tr><td colspan=\"5\">Total : "+owner.videoCount+" file(s)"+" "+"</td></tr></tfoot>");
		}
		 catch (Exception e) {
            e.printStackTrace();
        }
		//File list End
		
		owner.pageWriter.write("</tbody></table></form></div></div></div>"); 
				
		owner.pageWriter.write("<div id=\"rightcolumn\"><div class=\"innertube\">");
		owner.pageWriter.write("<div id=\"content\">");
		
		// The player markup is copied verbatim from the videoplayer.html asset. open throws
		// IOException if the asset is missing, and that ends the write.
		InputStream is = owner.appContext.getResources().getAssets().open("videoplayer.html");
		owner.pageWriter.write(owner.readStream(is));
		
		//Support Dock Start
		
		owner.pageWriter.write("<div><br>"
				+"<div class=\"fieldset flash\">"
				+"<span class=\"legend\">"+owner.deviceModel+"</span>"
				+"<table width=\"100%\">"
				+"");
		
		// The same battery level fills both the bar width and the percent label, each formatted
		// with the owner's countFormat.
		owner.pageWriter.write("<tr><td width=\"30%\">"+"Battery : "+"</td><td width=\"70%\">"
			+"<div class=\"progress\">"
			+"<div class=\"bar\" style="+"\""+"width:"+owner.countFormat.format(owner.getBatteryLevel())+"%"+"\""+"></div>"
			+"<div class=\"percent\"><font size=\"2pt\">"+""+owner.countFormat.format(owner.getBatteryLevel())+"%"+"</font></div>"				
			+"</div>"
			+"</td></tr>"			
			+"</table>"			
			+"</div>"
			+"</div>");
			
		
		//Support Dock End
		
		
		owner.pageWriter.write("<div id=\"ratediv\" align=\"justify\">"
				+"<br>Let us know what you think. It helps us improve our application."
				+"<br>If you find our app handy,consider rating it."
				+"<br>"+"<a href=\"https://play.google.com/store/apps/details?id=com.weldezo.wifidroid"+"\""+" target=\"_blank\">"+"<img src="+"\""+owner.storageRoot+"/.wifidroid/images/rate.png"+"\""+">&nbsp;"+"Rate us on Google Play"+" </a>"
				+"<a href=\"mailto:recipient?Subject=App%20Recommendation&body=I have been using WifiDroid and I think you might like it. Check it out on  GooglePlay  at :https://play.google.com/store/apps/details?id=com.weldezo.wifidroid"
				+"\"><br>");
		owner.pageWriter.write("<img src="+"\""+owner.storageRoot+"/.wifidroid/images/mail.png"+"\""+">"+"&nbsp;"+"Share our app via email"+"</a><br>"
			+" <a href=\"mailto:feedback@example.com?Subject=Feedback&body="+"I have been using WifiDroid and my thoughts are:"+"\">"
			+"<img src="+"\""+owner.storageRoot+"/.wifidroid/images/mail.png\""+">"+"&nbsp;"+"We welcome any suggestions/feedback"+" </a> </div>");
		
		owner.pageWriter.write("</div>"
				+"</div>"
				+"</div>"
				+"<div id=\"progress_dialog\" class=\"msg\">"
				+"<div>"
				+"<img src="+"\""+owner.storageRoot+"/.wifidroid/icons/loading.gif"+"\""+" alt=\"loading\" width=\"100\" height =\"100\" >"
				+"</div>"
				+"<div>"
				+"Please wait..."				
				+"</div>"
				+"</div>"
				+"<div id=\"fade\" class=\"overlay\">"
				+"</div>");
		owner.pageWriter.write("<div id=\"footer\" style=\"min-height:76px\">&copy WifiDroid</div></div></body></html>");						
		// Pushes characters still buffered in the encoder into outstream; the writer is not
		// closed, so outstream stays open for the caller.
		owner.pageWriter.flush();		
		
	}
}
