/*
 * Builds the HTML that is sent to a browser for each page: head sections for the music, video,
 * photo, document, file-transfer, drag-and-drop and search pages, two upload fragments, and a
 * complete login page. Every stylesheet, script, icon and image URL is the absolute
 * external-storage path followed by /.wifidroid/..., so the browser asks the same host for assets
 * by their filesystem path. The head-only methods stop right after <body>; the caller appends the
 * body, including the table with id gradientstyle that each page's dataTable call targets, and
 * closes the document. Only getLoginPageHtml reads settings, and it writes the prefs,
 * useExternalStorage and rootPath fields as it runs.
 */
package com.weldezo.wifidroid;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * Holds no per-page state: apart from getLoginPageHtml, each method returns a fixed string built
 * from externalStoragePath, so repeated calls give identical markup.
 */
public class WebPages {
	/**
	 * Fetched fresh from the default shared preferences on every getLoginPageHtml call; it stays
	 * null until that method has run once.
	 */
	private SharedPreferences prefs;
	/**
	 * The initial false is never read by the shown code, because getLoginPageHtml overwrites it
	 * from the "ExtStorage" preference before using it.
	 */
	private boolean useExternalStorage = false;
	/**
	 * Computed once, when the class loads, from the external storage directory, and reused in
	 * every asset URL; if that directory were /sdcard, the jQuery tag would point at
	 * /sdcard/.wifidroid/js/jquery.js.
	 */
	private static final String externalStoragePath = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Redirect target after a successful login; null until getLoginPageHtml runs, then either "/"
	 * or externalStoragePath.
	 */
	private String rootPath;

	/**
	 * Returns a fragment rather than a document: the form whose ids fsUploadProgress, btnCancel
	 * and spanButtonPlaceHolder match the progressTarget, cancelButtonId and button_placeholder_id
	 * settings in getFileTransferPageHtml's SWFUpload script. The page using it must also include
	 * that script. The Cancel button starts disabled and calls swfu.cancelQueue(), so it relies on
	 * the global swfu that script creates. The markup closes one more div than it opens, so it has
	 * to be placed inside a div the page has left open.
	 */
	String getUploadStatusHtml() {
		return "<br>"
				+ "<form id=\"form1\" action=\"\" method=\"post\" enctype=\"multipart/form-data\">"
				+ "<div class=\"fieldset flash\" id=\"fsUploadProgress\">"
				+ "<span class=\"legend\">Upload Queue</span>"
				+ "</div>"
				+ "<div id=\"divStatus\">0 Files Uploaded</div>"
				+ "<div><span id=\"spanButtonPlaceHolder\"></span> <input id=\"btnCancel\""
				+ "type=\"button\" value=\"Cancel All Uploads\""
				+ "onclick=\"swfu.cancelQueue();\" disabled=\"disabled\""
				+ "style=\"margin-left: 2px; font-size: 8pt; height: 29px;\" /></div>"
				+ "</form>"
				+ "<div id=\"ratediv\" align=\"justify\"><br>"
				+ "Let us know what you think. It helps us improve our application.<br>"
				+ "If you find our app handy,consider rating it.<br>"
				+ "<a href=\"https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\" "
				+ "target=\"_blank\"><img src=\""
				+ externalStoragePath
				+ "/.wifidroid/images/rate.png\">&nbsp;Rate us on Google Play</a>"
				+ "<a href=\"mailto:recipient?Subject=App%20Recommendation&body=I have been using WifiDroid and I think you might like it. Check it out on Google Play Store at :https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\">"
				+ "<br><img src=\""
				+ externalStoragePath
				+ "/.wifidroid/images/mail.png\">&nbsp;Share our app via email</a>"
				+ "<br><a href=\"mailto:feedback@mail.example?Subject=Feedback&body=I have been using WifiDroid and ...\">"
				+ "<img src=\""
				+ externalStoragePath
				+ "/.wifidroid/images/mail.png\""
				+ ">&nbsp;We welcome any suggestions/feedback </a></div></div>";
	}

	/**
	 * Returns the HTML5 upload fragment: two file inputs, one for files and one for a folder via
	 * mozdirectory and webkitdirectory. Both inputs post under the name files[]. The inline script
	 * sits after the inputs because it looks them up by id at the moment it runs; placed earlier,
	 * getElementById would return null. The #dragandrophandler lookup happens inside onchange, so
	 * that div may follow the script. When files are chosen, they go to
	 * handleSequentialFileUploads together with that div. Like the status fragment, it closes one
	 * div more than it opens.
	 */
	String getUploadFormHtml() {
		return "<br>"
				+ "<div class=\"fieldset flash\">"
				+ "<span class=\"legend\">Upload Files to Android Device</span>"
				+ "<div id=\"dragzone\">Drag & Drop Files Here</div>"
				+ "</div>"
				+ "<div class=\"file-input-wrapper\"><button class=\"btn-file-input\"><img src=\""
				+ externalStoragePath
				+ "/.wifidroid/images/upload.png\" border=\"none\" style=\"vertical-align:middle;\"/>&nbsp;&nbsp;&nbsp;Files</button>"
				+ "<input type=\"file\" class=\"files\" id=\"files\" name=\"files[]\" multiple/></div>"
				+ "<div class=\"file-input-wrapper\"><button class=\"btn-file-input\"><img src=\""
				+ externalStoragePath
				+ "/.wifidroid/images/upload.png\" border=\"none\" style=\"vertical-align:middle;\"/>&nbsp;Folder</button>"
				+ "<input type=\"file\" class=\"folder\" id=\"folder\" name=\"files[]\" multiple mozdirectory webkitdirectory onclick=\"return checkBrowser();\"/></div>"
				+ "<script>var folderin=document.getElementById('folder');folderin.onchange = function(e){ "
				+ "var files = e.target.files; "
				+ "var obj = $(\"#dragandrophandler\"); handleSequentialFileUploads(files,obj); }; "
				+ "var filesin=document.getElementById('files'); filesin.onchange = function(e){ "
				+ "var files = e.target.files; "
				+ "var obj = $(\"#dragandrophandler\"); handleSequentialFileUploads(files,obj); }</script>"
				+ "<div id=\"switch\"><a href=\"#\" onclick=\" return getFlashUploader();\">Switch to Flash Uploader for Legacy Browsers(Requires Flash plugin)</a>"
				+ "</div>" + "<div id=\"dragandrophandler\"></div>"
				+ "<div class=\"row\"></div>"
				+ "<div id=\"ratediv\" align=\"justify\"><br>"
				+ "Let us know what you think. It helps us improve our application.<br>"
				+ "If you find our app handy,consider rating it.<br>"
				+ "<a href=\"https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\" "
				+ "target=\"_blank\"><img src=\""
				+ externalStoragePath
				+ "/.wifidroid/images/rate.png\">&nbsp;Rate us on Google Play</a>"
				+ "<a href=\"mailto:recipient?Subject=App%20Recommendation&body=I have been using WifiDroid and I think you might like it. Check it out on Google Play Store at :https://play.google.com/store/apps/details?id=com.weldezo.wifidroid\">"
				+ "<br><img src=\""
				+ externalStoragePath
				+ "/.wifidroid/images/mail.png\">&nbsp;Share our app via email</a>"
				+ "<br><a href=\"mailto:feedback@mail.example?Subject=Feedback&body=I have been using WifiDroid and ...\">"
				+ "<img src=\""
				+ externalStoragePath
				+ "/.wifidroid/images/mail.png\""
				+ ">&nbsp;We welcome any suggestions/feedback </a></div></div>";
	}

	/**
	 * Returns the music page head, ending at <body>. Clicking an element of class song takes its
	 * name attribute as the title (inserted with .text(), so it is not parsed as HTML), its poster
	 * attribute as the album-art image and its href as the mp3 source, then plays it and cancels
	 * navigation. The jPlayer ready handler loads an empty mp3 and the ended handler calls play
	 * again, so a finished track restarts. swfPath points at externalStoragePath/.wifidroid/js for
	 * the Flash fallback. The table takes five columns: the second sorts as date-euro and the
	 * fifth cannot be sorted. iDisplayLength -1 shows every row at first; choosing 25 from the
	 * length menu then pages 25 rows at a time.
	 */
	String getMusicPageHtml() {
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>WifiDroid | Music"
				+ "</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\" />"
				+ "<link rel=\"icon\" type=\"image/png\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/icons/favicon.ico\">"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/wdstyle.css"
				+ "\" />"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/demo_table.css"
				+ "\" />"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/morning.light/jplayer.morning.light.css\" />"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.js\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/wdjs.js\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.jplayer.min.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.dataTables.min.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/dateTimeSorting-eu.js\"></script>"
				+ "<script type=\"text/javascript\">function validateForm(){"
				+ "var x=document.forms[\"search\"][\"file\"].value;if (x==null || x==\"\"){alert(\"Search term cannot be empty\");return false;}}"
				+ "</script>"
				+ "<script type=\"text/javascript\">"
				+ "var domain=location.hostname;var port=location.port;var path=\""
				+ externalStoragePath
				+ "/.wifidroid/js"
				+ "\";$(document).ready(function(){ "
				+ " $(\".song\").click(function() {"
				+ "var title=$(this).attr(\"name\");var image=$(this).attr(\"poster\");$(\"div.jp-title\").html('<ul><li></li></ul>').find('li').text(title);$(\"#poster\").css('display','block');"
				+ "$(\"#poster\").html($('<img class=\"albumart\" width=\"100%\"/>').attr('src',image)); "
				+ "$(\"#jquery_jplayer_1\").jPlayer(\"setMedia\", {mp3: $(this).attr(\"href\")});"
				+ "$(\"#jquery_jplayer_1\").jPlayer(\"play\"); return false; });"
				+ "$(\"#jquery_jplayer_1\").jPlayer({  ready: function () { $(this).jPlayer(\"setMedia\", {mp3: \"\"}).jPlayer(\"play\"); },"
				+ "ended: function (event) {$(this).jPlayer(\"play\"); }, swfPath: path,supplied: \"mp3\"});});"
				+ "jQuery(document).ready(function() {jQuery('a').click(function() { "
				+ "var $this = jQuery(this);if ($this.data('activated')) return false;$this.data('activated', true); "
				+ "setTimeout(function() {$this.data('activated', false) }, 1000);do_all_functions();return false; });});"
				+ "</script>"
				+ "<script type=\"text/javascript\">$(document).ready( function() {"
				+ "$('#gradientstyle').dataTable( {\"aLengthMenu\": [[10, 25, 50, -1], [10, 25, 50, \"All\"]],"
				+ "\"iDisplayLength\": -1,\"bPaginate\":true,\"sPaginationType\": \"full_numbers\","
				+ "\"aoColumns\": [{ \"bSortable\":true},{ \"sType\": \"date-euro\"},{ \"bSortable\":true},{ \"bSortable\":true},{ \"bSortable\":false}]} );} );"
				+ "</script>"
				+ "</head><body>";
	}

	/**
	 * Returns the video page head with the same structure as the music page, but elements of class
	 * video load their href as m4v media. The solution order "flash,html" makes jPlayer try Flash
	 * before HTML5, and the player is sized to full width and 250px high. The global link handler
	 * ignores a second click on the same link within 1000 ms, then calls do_all_functions and
	 * always returns false, so plain link navigation never happens on this page.
	 * getDocumentsPageHtml reuses this exact string.
	 */
	String getVideosPageHtml() {
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" ><head><title>"
				+ "WifiDroid | Videos"
				+ "</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\" />"
				+ "<link rel=\"icon\"  type=\"image/png\"  href=\""
				+ externalStoragePath
				+ "/.wifidroid/icons/favicon.ico\">"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/wdstyle.css\"/>"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/demo_table.css"
				+ "\" />"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/morning.light/jplayer.morning.light.css\"/>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.js\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/wdjs.js\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.jplayer.min.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.dataTables.min.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/dateTimeSorting-eu.js\"></script>"
				+ "<script type=\"text/javascript\">function validateForm(){var x=document.forms[\"search\"][\"file\"].value;"
				+ "if (x==null || x==\"\"){alert(\"Search term cannot be empty\");return false;}}"
				+ "</script>"
				+ "<script type=\"text/javascript\">var domain=location.hostname;var port=location.port;var path=\""
				+ externalStoragePath
				+ "/.wifidroid/js"
				+ "\";"
				+ "$(document).ready(function(){"
				+ "$(\".video\").click(function(){"
				+ "var title=$(this).attr(\"name\");"
				+ "$(\"div.jp-title\").html('<ul><li></li></ul>').find('li').text(title);$(\"#jquery_jplayer_1\").jPlayer(\"setMedia\", {m4v: $(this).attr(\"href\")});"
				+ "$(\"#jquery_jplayer_1\").jPlayer(\"play\");return false;});"
				+ "$(\"#jquery_jplayer_1\").jPlayer({ready: function () {"
				+ "$(this).jPlayer(\"setMedia\", {m4v: \"\"}).jPlayer(\"play\");},"
				+ "ended: function (event) {$(this).jPlayer(\"play\");},"
				+ "solution:\"flash,html\",swfPath: path,supplied: \"m4v\",size: {width: \"100%\",height: \"250px\",cssClass: \"jp-video-270p\"}});});"
				+ "jQuery(document).ready(function() {jQuery('a').click(function() { var $this = jQuery(this);"
				+ "if ($this.data('activated')) return false;$this.data('activated', true);"
				+ " setTimeout(function() {$this.data('activated', false) }, 1000);do_all_functions();return false; });});</script>"
				+ "<script type=\"text/javascript\">$(document).ready( function() {"
				+ "$('#gradientstyle').dataTable( {\"aLengthMenu\": [[10, 25, 50, -1], [10, 25, 50, \"All\"]],"
				+ "\"iDisplayLength\": -1,\"bPaginate\":true,\"sPaginationType\": \"full_numbers\","
				+ "\"aoColumns\": [{ \"bSortable\":true},{ \"sType\": \"date-euro\"},"
				+ "{ \"bSortable\":true},{ \"bSortable\":true},{ \"bSortable\":false}]} );} );</script></head><body>";
	}

	/**
	 * Returns the photo page head: lightbox and preview scripts instead of a player, and a click
	 * debounce of 500 ms rather than the 1000 ms used on the other pages. Only the first two of
	 * the five table columns can be sorted, the second as date-euro.
	 */
	String getPhotosPageHtml() {
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
				+ "WifiDroid | Photos"
				+ "</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\" />"
				+ "<link rel=\"icon\" type=\"image/png\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/icons/favicon.ico\">"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/wdstyle.css"
				+ "\" />"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/lightbox.css"
				+ "\" />"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/demo_table.css"
				+ "\" />"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/preview.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/wdjs.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/lightbox.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.dataTables.min.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/dateTimeSorting-eu.js\"></script>"
				+ "<script type=\"text/javascript\">function validateForm(){var x=document.forms[\"search\"][\"file\"].value;"
				+ "if (x==null || x==\"\"){ alert(\"Search term cannot be empty\"); return false; }}"
				+ "jQuery(document).ready(function() {"
				+ "jQuery('a').click(function() { "
				+ "var $this = jQuery(this);"
				+ "if ($this.data('activated')) return false;"
				+ "$this.data('activated', true);"
				+ "setTimeout(function() {$this.data('activated', false) }, 500); do_all_functions(); return false; });});"
				+ "</script>"
				+ "<script type=\"text/javascript\">$(document).ready( function() {"
				+ "$('#gradientstyle').dataTable( {\"aLengthMenu\": [[10, 25, 50, -1], [10, 25, 50, \"All\"]],"
				+ "\"iDisplayLength\": -1,\"bPaginate\":true,\"sPaginationType\": \"full_numbers\","
				+ "\"aoColumns\": [{ \"bSortable\":true},{ \"sType\": \"date-euro\"},"
				+ "{ \"bSortable\":false},{ \"bSortable\":false},{ \"bSortable\":false}]} );} );</script></head><body>";
	}

	/**
	 * Returns the file-transfer page head, which sets up the Flash uploader that
	 * getUploadStatusHtml's ids belong to. The inline script only assigns window.onload. The
	 * SWFUpload constructor and the handler names such as fileQueued are resolved when the page
	 * finishes loading, after the swfupload.js and fileprogress.js tags further down have run, so
	 * those tags may follow the script. upload_url is document.URL, so files are posted back to
	 * the address of the page being viewed. The four-column table sorts the second column as
	 * file-size, the third as date-euro, and does not sort the fourth.
	 */
	String getFileTransferPageHtml() {
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" ><head><title>WifiDroid | WiFi File Transfer</title>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "<link rel=\"icon\"  type=\"image/png\"  href=\""
				+ externalStoragePath
				+ "/.wifidroid/icons/favicon.ico\">"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/wdstyle.css\"/>"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/demo_table.css"
				+ "\" />"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/lightbox.css"
				+ "\"/>"
				+ "<script type=\"text/javascript\">var swfu;var upurl=document.URL;"
				+ "window.onload = function() {var settings = {flash_url : \""
				+ externalStoragePath
				+ "/.wifidroid/swfupload/swfupload.swf\","
				+ "upload_url: upurl,file_size_limit : \"\",file_types : \"*.*\",file_types_description : \"All Files\","
				+ "file_upload_limit : 0,file_queue_limit : 0,custom_settings : {progressTarget : \"fsUploadProgress\","
				+ "cancelButtonId : \"btnCancel\"},"
				+ "debug: false,button_image_url: \""
				+ externalStoragePath
				+ "/.wifidroid/images/TestImageNoText_65x29.png\",button_width: \"65\",button_height: \"29\","
				+ "button_placeholder_id: \"spanButtonPlaceHolder\",button_text: '<span class=\"theFont\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Files</span>',"
				+ "button_text_style: \".theFont { font-size: 13; }\",button_text_left_padding: 5,button_text_top_padding: 5,"
				+ "file_queued_handler : fileQueued,file_queue_error_handler : fileQueueError,file_dialog_complete_handler : fileDialogComplete,"
				+ "upload_start_handler : uploadStart,upload_progress_handler : uploadProgress,upload_error_handler : uploadError,"
				+ "upload_success_handler : uploadSuccess,upload_complete_handler : uploadComplete,queue_complete_handler : queueComplete"
				+ "\t};swfu = new SWFUpload(settings);};</script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/swfupload.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/fileprogress.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.js\"></script>"
				+ "<script type=\"text/javascript\"src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery-impromptu.js\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/wdjs.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/preview.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/lightbox.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.dataTables.min.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/fileSizeSorting.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/dateTimeSorting-eu.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\">$(document).ready( function() {"
				+ "$('#gradientstyle').dataTable( {\"aLengthMenu\": [[10, 25, 50, -1], [10, 25, 50, \"All\"]],"
				+ "\"bInfo\":true,\"iDisplayLength\": -1,\"sPaginationType\": \"full_numbers\","
				+ "\"aoColumns\": [null,{ \"sType\": \"file-size\"},{ \"sType\": \"date-euro\"},"
				+ "{ \"bSortable\":false},]} );} );</script>"
				+ "<script type=\"text/javascript\">function validateForm(){var x=document.forms[\"search\"][\"file\"].value;"
				+ "if (x==null || x==\"\"){alert(\"Search term cannot be empty\");return false;}"
				+ "\t}jQuery(document).ready(function() {jQuery('a').click(function() { "
				+ "var $this = jQuery(this);if ($this.data('activated')) return false;$this.data('activated', true); "
				+ "setTimeout(function() {$this.data('activated', false) }, 1000);do_all_functions();return false; });});</script>"
				+ "</head><body>";
	}

	/**
	 * Returns the search-results head. Unlike the other list pages, it sets bSort to false, so
	 * rows keep the order the caller writes them in while the filter box stays active.
	 * validateForm blocks a submit of the search form when its file field is empty.
	 */
	String getSearchResultsPageHtml() {
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" ><head><title>"
				+ "WifiDroid | Search Results"
				+ "</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "<link rel=\"icon\"  type=\"image/png\"  href=\""
				+ externalStoragePath
				+ "/.wifidroid/icons/favicon.ico\">"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/wdstyle.css\"/>"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/demo_table.css"
				+ "\" />"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/wdjs.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.dataTables.min.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\">$(document).ready(function() { $('#gradientstyle').dataTable( {"
				+ "\"aLengthMenu\": [[10, 25, 50, -1], [10, 25, 50, \"All\"]],"
				+ "\"iDisplayLength\": -1,"
				+ "\"bPaginate\": true, \"sPaginationType\": \"full_numbers\", "
				+ "\"bFilter\": true,\"bSort\": false," +
				"} );} );</script>"
				+ "<script type=\"text/javascript\">function validateForm(){var x=document.forms[\"search\"][\"file\"].value;"
				+ "if (x==null || x==\"\"){alert(\"Search term cannot be empty\");return false;}"
				+ "\t}jQuery(document).ready(function() {jQuery('a').click(function() { "
				+ "var $this = jQuery(this);if ($this.data('activated')) return false;"
				+ "$this.data('activated', true); "
				+ "setTimeout(function() {$this.data('activated', false) }, 1000);do_all_functions();return false; });});</script>"
				+ "</head><body>";
	}

	/**
	 * Returns the drag-and-drop upload head, which matches getFileTransferPageHtml except that it
	 * has no SWFUpload setup and adds dnd.css and dnd.js. It pairs with getUploadFormHtml, whose
	 * inputs hand files to handleSequentialFileUploads.
	 */
	String getDragDropPageHtml() {
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" ><head><title>WifiDroid | WiFi File Transfer</title>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "<link rel=\"icon\"  type=\"image/png\"  href=\""
				+ externalStoragePath
				+ "/.wifidroid/icons/favicon.ico\">"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/wdstyle.css\"/>"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/demo_table.css"
				+ "\" />"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/lightbox.css"
				+ "\"/>"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\""
				+ externalStoragePath
				+ "/.wifidroid/css/dnd.css\"/>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.js\"></script>"
				+ "<script type=\"text/javascript\"src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery-impromptu.js\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/wdjs.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/preview.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/lightbox.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.dataTables.min.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/fileSizeSorting.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/dateTimeSorting-eu.js"
				+ "\"></script>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/dnd.js\"></script>"
				+ "<script type=\"text/javascript\">$(document).ready( function() {"
				+ "$('#gradientstyle').dataTable( {\"aLengthMenu\": [[10, 25, 50, -1], [10, 25, 50, \"All\"]],"
				+ "\"bInfo\":true,\"iDisplayLength\": -1,\"sPaginationType\": \"full_numbers\","
				+ "\"aoColumns\": [null,{ \"sType\": \"file-size\"},{ \"sType\": \"date-euro\"},"
				+ "{ \"bSortable\":false},]} );} );</script>"
				+ "<script type=\"text/javascript\">function validateForm(){var x=document.forms[\"search\"][\"file\"].value;"
				+ "if (x==null || x==\"\"){alert(\"Search term cannot be empty\");return false;}"
				+ "\t}jQuery(document).ready(function() {jQuery('a').click(function() { "
				+ "var $this = jQuery(this);if ($this.data('activated')) return false;$this.data('activated', true); "
				+ "setTimeout(function() {$this.data('activated', false) }, 1000);do_all_functions();return false; });});</script>"
				+ "</head><body>";
	}

	/**
	 * Derived by text replacement, so the title in getVideosPageHtml must stay exactly "WifiDroid
	 * | Videos". If that title changes, replace finds nothing, and the documents page silently
	 * keeps the video title along with the video player setup.
	 */
	String getDocumentsPageHtml() {
		return getVideosPageHtml().replace("WifiDroid | Videos",
				"WifiDroid | Documents");
	}

	/**
	 * Builds a complete page on every call, and also updates the prefs, useExternalStorage and
	 * rootPath fields. The form never submits normally, because submitForm returns false. Instead
	 * it posts the serialized form, which is just password=..., since jQuery's serialize leaves
	 * out submit buttons, to /login.wfd through AJAX. If the response text is exactly "Invalid
	 * Password", it is shown in red inside .form_result. Any other response sends the browser to
	 * rootPath.
	 */
	String getLoginPageHtml() {
		// Read through the application singleton instead of a passed-in Context, so the
		// application instance must already exist when this is called.
		prefs = PreferenceManager
				.getDefaultSharedPreferences(WifiDroidApplication.getInstance());
		// A missing "ExtStorage" key counts as true, so on a fresh install the redirect goes to
		// external storage. Setting it to false makes rootPath "/", and the page redirects to the
		// filesystem root.
		useExternalStorage = prefs.getBoolean("ExtStorage", true);
		// After login the browser is sent to the device root or to external storage
		if (!useExternalStorage)
			rootPath = "/";
		else
			rootPath = externalStoragePath;

		// rootPath is written straight into a JavaScript string literal, so it must not contain a
		// double quote or a backslash, or the script breaks.
		return "<html><head><style>"
				+ "input[type=\"submit\"]{height:30px;width:50px;border:none;"
				+ "border-radius:4px;-moz-border-radius:4px;-webkit-border-radius:4px;background-color:#00c5f3;margin-left:250px;}"
				+ "input[type=\"password\"]{border-radius:4px;-moz-border-radius:4px;-webkit-border-radius:4px;}"
				+ "#form{width: 300px;margin: 20% 35% 20% 35%;"
				+ "background-color:#eaeae9;-moz-border-radius:8px;-webkit-border-radius:8px;"
				+ "border-radius:8px;padding:15px;}#go{margin-left:250px;}.login{"
				+ "font-family:Arial,Geneva,Sans-serif;color:#3d3d3d;font-size:14px;background-color:#676767;}</style>"
				+ "<script type=\"text/javascript\" src=\""
				+ externalStoragePath
				+ "/.wifidroid/js/jquery.js\"></script>"
				+ "<script type=\"text/javascript\">function submitForm() { $.ajax({type:'POST', url: '/login.wfd', data:$('#form').serialize(), success: function(response) {if(response==\"Invalid Password\"){ $('#form').find('.form_result').html(response);}else{window.location.href = \""
				+ rootPath
				+ "\";}}});return false;}</script>"
				+ "<title>WifiDroid | Login" + "</title><link "
				+ "rel=\"icon\"  type=\"image/png\"  href=\""
				+ externalStoragePath
				+ "/.wifidroid/icons/favicon.ico\"></head>"
				+ "<body><form id=\"form\" onsubmit=\"return submitForm();\" >"
				+ "<div class=\"form_result\" style=\"color:red ;font-weight:bold;\"></div>"
				+ "<p>Please enter password to continue</p>"
				+ "Password :<input type=\"password\" name=\"password\"><br>"
				+ "<input type=\"submit\" name=\"submit\" value=\"Login\" width=\"30\"></form></body></html>";

	}
}
