/*
 * Serves the device's file system over HTTP. Each request URI is decoded and used as an absolute
 * path, and the reply is one of: an HTML folder page, the file itself, a streamed zip, a 303
 * redirect to /validate, or a 404 page. A POST is handled first. It either stores an upload or
 * runs a file action read from a three-field form body, and the same request then goes on to build
 * the reply for its path. Almost all per-request data is kept in instance fields, so handle is
 * synchronized, and the producers built for streamed replies are handed the handler itself.
 * listDirectory and the row writers append table rows to the shared writer and add to the file and
 * folder counters, which sendHtmlListing zeroes before it creates the page producer.
 */
package com.weldezo.wifidroid;

import static com.weldezo.wifidroid.FolderPageProducer.escapeHtml;
import static com.weldezo.wifidroid.FolderPageProducer.escapeJs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

public class FileServerHandler implements HttpRequestHandler {
    WebPages pageBuilder = new WebPages();
    /**
     * Holds first the request body entity of a POST and later the entity of the reply, so its
     * meaning depends on how far handle has got.
     */
    private HttpEntity responseEntity;
    /**
     * The whole form body as text, read only for application/x-www-form-urlencoded posts.
     */
    private String requestBody;

    /**
     * Holds the text from just after "?browser=" when the URI carries the legacy marker, otherwise
     * empty. The value "legacy" selects the plain upload path instead of the multipart one.
     */
    String legacyArg = "";
    /**
     * Set only when URLDecoder throws, and cleared again right after the fallback decode, so it is
     * false between requests.
     */
    protected boolean decodeFailed;
    protected FileOperations fileManager;
    /**
     * The decoded URI with the legacy marker and "/?" removed. It is used unchanged as a file
     * system path, so "/" means the root directory.
     */
    protected String requestPath;
    protected String decodedUri;
    String statusNote;
    private String contentType = "";

    /**
     * Pattern for the modification time shown in every listing row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * The form body split on '&': index 0 carries the action, 1 the file path or '*'-joined paths,
     * 2 the value such as a target path.
     */
    private String[] params;
    /**
     * Sum of the sizes of the files written as rows, reset to zero by sendHtmlListing.
     */
    double totalSize;
    int fileCount;
    int dirCount;
    /**
     * Target of every row the listing methods write; it has to be set before listDirectory or the
     * row writers run, since they write to it without checking.
     */
    OutputStreamWriter writer;
    protected SharedPreferences prefs;
    protected String parentDir = "";
    protected String deviceModel = Build.MODEL;
    protected String storageLabel = "Storage : ";
    /**
     * Computed once when the handler is built, so every Expires header names the same moment,
     * thirty days after construction rather than after each request.
     */
    protected String expires = httpDateFromNow();
    /**
     * Keeps at most two decimals and drops trailing zeros, so 1.5 prints as "1.5" and 2.0 as "2".
     */
    protected DecimalFormat sizeFormat = new DecimalFormat("#.##");
    protected DecimalFormat countFormat = new DecimalFormat("#");
    /**
     * Root for the icon paths in the listing and for the .wifidroid folder whose files are served
     * without a login.
     */
    protected String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * "blank" means the request has no session; any other value counts as logged in.
     */
    protected String cookieValue = "";
    /**
     * String.valueOf of the first Cookie header, so a missing header becomes the four-character
     * text "null".
     */
    protected String cookieHeader;
    /**
     * Read from the "Password" preference on every request; an empty value turns the login off.
     */
    String password;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    /**
     * When true, the next directory request clears the cookie, redirects to /validate and resets
     * the flag.
     */
    protected boolean needsLogin;

    /**
     * Paths from the file field split on '*' for the multi-item actions.
     */
    private String[] pathList;
    private String[] actionPair;
    private String[] pathPair;
    private String[] valuePair;
    private String targetPath;
    private String sourcePath;
    /**
     * Reset to null at the start of each request; the download and multidownload checks after the
     * POST section read it.
     */
    String action;
    String statusText = "";
    private Context context;

    public FileServerHandler(Context context) {
        this.context = context;
        this.fileManager = new FileOperations(context);
    }

    /**
     * Guesses a MIME type from the extension using the JDK's file name map, which yields null for
     * an unknown extension.
     */
    private String contentTypeOf(String str) {
        return URLConnection.getFileNameMap().getContentTypeFor(str);
    }

    /**
     * Writes one table row per regular file in the array and skips directories. Files fall into
     * three permission cases: readable and writable files get the full set of actions, files
     * neither readable nor writable get dashes, and read-only files get copy and download. A file
     * that is writable but not readable matches none of these, so it gets no row and is not
     * counted.
     */
    private void writeFileRows(File[] files) {
        try {
            for (File file : files) {
                // Within the full-access case the extension picks the icon: .jpg or .JPG gets a
                // lightbox link with a thumbnail, .mp4 or .m4v a thumbnail, .png or .gif a shared
                // image icon, and anything else the icon from FileIconResolver.
                if (file.isFile() && file.canRead() && file.canWrite()) {
                    String name = file.getName();
                    float length = file.length();
                    this.fileCount++;
                    // Every file that gets a row adds its length here and one to fileCount, which
                    // feeds the page totals.
                    this.totalSize += length;
                    if (name.endsWith(".jpg") | name.endsWith(".JPG")) {
                        // The title attribute carries caption markup for the lightbox, so the path
                        // and name inside it are escaped twice: once for the markup itself and
                        // once more for the attribute the markup sits in.
                        this.writer.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\"" + escapeHtml(file.getAbsolutePath()) + "\" value=\"f\"><a class=\"preview\" href=\"" + escapeHtml(file.getPath()) + "\" tb=\"/thumbnails?q=" + escapeHtml(file.getPath()) + "\" rel=\"lightbox[gallery]\" alt=\"" + escapeHtml(name) + "\"  title =\"&lt;a target='_self' onClick=&quot;window.location.href=&#x27;" + escapeJs(file.getPath()) + "&#x27;&quot;   href='" + escapeHtml(escapeHtml(file.getPath())) + "'&gt;" + escapeHtml(escapeHtml(name)) + "&lt;/a&gt;\"><img src=\"/thumbnails?q=" + escapeHtml(file.getPath()) + "\" width=\"22\" height=\"22\"style=\"vertical-align:middle;\"/>" + escapeHtml(name) + "</a></span></td><td>" + formatSize(length) + "</td><td>" + this.dateFormat.format(new Date(file.lastModified())) + "</td><td><span class=\"description\"><a href=\"#\" class=\"tr\" key=\"delete\" onClick=\"return confirmDel('" + escapeJs(name) + "','" + escapeJs(file.getParent()) + "');\">delete</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"rename\" onClick=\"return confirmRen('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">rename</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"copy\" onClick=\"return confirmCopy('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">copy</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"move\" onClick=\"return confirmMove('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">move</a>&nbsp|&nbsp;<a href=\"#\" class=\"tr\" key=\"download\" onClick=\"return confirmDown('" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">download</a><span></td></tr>");
                    } else if (name.endsWith(".mp4") || name.endsWith(".m4v")) {
                        this.writer.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\"" + escapeHtml(file.getAbsolutePath()) + "\" value=\"f\"><a href=\"" + escapeHtml(file.getPath()) + "\" alt=\"" + escapeHtml(name) + "\" ><img src=\"/thumbnails?q=" + escapeHtml(file.getPath()) + "\" width=\"22\" height=\"22\"style=\"vertical-align:middle;\"/>" + escapeHtml(name) + "</a></span></td><td>" + formatSize(length) + "</td><td>" + this.dateFormat.format(new Date(file.lastModified())) + "</td><td><span class=\"description\"><a href=\"#\" class=\"tr\" key=\"delete\" onClick=\"return confirmDel('" + escapeJs(name) + "','" + escapeJs(file.getParent()) + "');\">delete</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"rename\" onClick=\"return confirmRen('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">rename</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"copy\" onClick=\"return confirmCopy('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">copy</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"move\" onClick=\"return confirmMove('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">move</a>&nbsp|&nbsp;<a href=\"#\" class=\"tr\" key=\"download\" onClick=\"return confirmDown('" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">download</a><span></td></tr>");
                    } else if (name.endsWith(".png") || name.endsWith(".gif")) {
                        this.writer.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\"" + escapeHtml(file.getAbsolutePath()) + "\" value=\"f\"><a class=\"preview\" href=\"" + escapeHtml(file.getPath()) + "\" tb=\"/thumbnails?q=" + escapeHtml(file.getPath()) + "\"><img src=\"" + this.storagePath + "/.wifidroid/icons/image_icon.png\" width=\"22\" height=\"22\"style=\"vertical-align:middle;\"/>" + escapeHtml(name) + "</a></span></td><td>" + formatSize(length) + "</td><td>" + this.dateFormat.format(new Date(file.lastModified())) + "</td><td><span class=\"description\"><a href=\"#\" class=\"tr\" key=\"delete\" onClick=\"return confirmDel('" + escapeJs(name) + "','" + escapeJs(file.getParent()) + "');\">delete</a>&nbsp|&nbsp;<a href=\"#\" class=\"tr\" key=\"rename\" onClick=\"return confirmRen('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">rename</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"copy\" onClick=\"return confirmCopy('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">copy</a>&nbsp;|&nbsp<a href=\"#\" class=\"tr\" key=\"move\" onClick=\"return confirmMove('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">move</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"download\" onClick=\"return confirmDown('" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">download</a></span></td></tr>");
                    } else {
                        this.writer.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\"" + escapeHtml(file.getAbsolutePath()) + "\" value=\"f\"><a  href=\"" + escapeHtml(file.getPath()) + "\"><img src=\"" + this.storagePath + FileIconResolver.getIconPath(name) + "\" width=\"22\" height=\"22\"style=\"vertical-align:middle;\"/>" + escapeHtml(name) + "</a></span></td><td>" + formatSize(length) + "</td><td>" + this.dateFormat.format(new Date(file.lastModified())) + "</td><td><span class=\"description\"><a href=\"#\" class=\"tr\" key=\"delete\" onClick=\"return confirmDel('" + escapeJs(name) + "','" + escapeJs(file.getParent()) + "');\">delete</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"rename\" onClick=\"return confirmRen('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">rename</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"copy\" onClick=\"return confirmCopy('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">copy</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"move\" onClick=\"return confirmMove('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">move</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"download\" onClick=\"return confirmDown('" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">download</a></span></td></tr>");
                    }
                } else if (file.isFile() && !file.canRead() && !file.canWrite()) {
                    String name = file.getName();
                    float length = file.length();
                    this.fileCount++;
                    this.totalSize += length;
                    // Neither readable nor writable: the row still links to the file, but the
                    // actions column holds only dashes.
                    this.writer.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\"" + escapeHtml(file.getAbsolutePath()) + "\" value=\"f\"><a  href=\"" + escapeHtml(file.getPath()) + "\"><img src=\"" + this.storagePath + FileIconResolver.getIconPath(name) + "\" width=\"22\" height=\"22\"style=\"vertical-align:middle;\"/>" + escapeHtml(name) + "</a></span></td><td>" + formatSize(length) + "</td><td>" + this.dateFormat.format(new Date(file.lastModified())) + "</td><td><span class=\"description\">-&nbsp;-&nbsp;-&nbsp;-&nbsp;-&nbsp;</span></td></tr>");
                } else if (file.isFile() && file.canRead() && !file.canWrite()) {
                    String name = file.getName();
                    float length = file.length();
                    this.fileCount++;
                    this.totalSize += length;
                    // Read-only: copy and download are offered, and the actions that change the
                    // file are left out.
                    this.writer.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\"" + escapeHtml(file.getAbsolutePath()) + "\" value=\"f\"><a  href=\"" + escapeHtml(file.getPath()) + "\"><img src=\"" + this.storagePath + FileIconResolver.getIconPath(name) + "\" width=\"22\" height=\"22\"style=\"vertical-align:middle;\"/>" + escapeHtml(name) + "</a></span></td><td>" + formatSize(length) + "</td><td>" + this.dateFormat.format(new Date(file.lastModified())) + "</td><td><span class=\"description\"><a href=\"#\" class=\"tr\" key=\"copy\" onClick=\"return confirmCopy('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">copy</a>&nbsp;<a href=\"#\" class=\"tr\" key=\"download\" onClick=\"return confirmDown('" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">download</a>-&nbsp;-&nbsp;</span></td></tr>");
                }
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * The zip is produced while the server writes the EntityTemplate, so no length is known
     * beforehand. The browser is told to save it under the fixed name Download.zip.
     */
    private void sendZip(String[] paths, HttpResponse httpResponse) {
        this.responseEntity = new EntityTemplate(new DocumentListProducer(this, paths));
        httpResponse.setHeader("Content-Type", "application/zip");
        httpResponse.setHeader("Content-Disposition", "attachment; filename=\"Download.zip\"");
        httpResponse.setEntity(this.responseEntity);
    }

    /**
     * Writes folder rows with "--" in the size column. The checks run in order, so an unreadable
     * folder gets dashes whatever its write permission. After that, readable and writable folders
     * get every action and readable read-only folders get copy and download.
     */
    private void writeDirRows(File[] files) {
        try {
            for (File file : files) {
                if (file.isDirectory() && file.canRead() && file.canWrite()) {
                    String name = file.getName();
                    this.dirCount++;
                    this.writer.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\"" + escapeHtml(file.getAbsolutePath()) + "\" value=\"f\"><a href=\"" + escapeHtml(file.getPath()) + "\"><img src=\"" + this.storagePath + "/.wifidroid/icons/folder_icon.png\" width=\"22\" height=\"22\" style=\"vertical-align:middle;\"/>" + escapeHtml(name) + "</a></span></td><td><span class=\"description\">--</span></td><td>" + this.dateFormat.format(new Date(file.lastModified())) + "</td><td><span class=\"description\"><a href=\"#\" class=\"tr\" key=\"delete\" onClick=\"return confirmDel('" + escapeJs(name) + "','" + escapeJs(file.getParent()) + "');\">delete</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"rename\" onClick=\"return confirmRen('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">rename</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"copy\" onClick=\"return confirmCopy('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">copy</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"move\" onClick=\"return confirmMove('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">move</a>&nbsp;|&nbsp;<a href=\"#\" class=\"tr\" key=\"download\" onClick=\"return confirmDown('" + escapeJs(name) + "','" + escapeJs(file.getParent()) + "');\">download</a></span></td></tr>");
                } else if (file.isDirectory() && !file.canRead()) {
                    String name = file.getName();
                    this.dirCount++;
                    this.writer.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\"" + escapeHtml(file.getAbsolutePath()) + "\" value=\"f\"><a href=\"" + escapeHtml(file.getPath()) + "\"><img src=\"" + this.storagePath + "/.wifidroid/icons/folder_icon.png\" width=\"22\" height=\"22\" style=\"vertical-align:middle;\"/>" + escapeHtml(name) + "</a></span></td><td><span class=\"description\">--</span></td><td>" + this.dateFormat.format(new Date(file.lastModified())) + "</td><td><span class=\"description\">-&nbsp; -&nbsp; -&nbsp; -&nbsp; -&nbsp;</span></td></tr>");
                } else if (file.isDirectory() && file.canRead() && !file.canWrite()) {
                    String name = file.getName();
                    this.dirCount++;
                    this.writer.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\"" + escapeHtml(file.getAbsolutePath()) + "\" value=\"f\"><a href=\"" + escapeHtml(file.getPath()) + "\"><img src=\"" + this.storagePath + "/.wifidroid/icons/folder_icon.png\" width=\"22\" height=\"22\" style=\"vertical-align:middle;\"/>" + escapeHtml(name) + "</a></span></td><td><span class=\"description\">--</span></td><td>" + this.dateFormat.format(new Date(file.lastModified())) + "</td><td><span class=\"description\"><a href=\"#\" class=\"tr\" key=\"copy\" onClick=\"return confirmCopy('" + escapeJs(file.getParent()) + "','" + escapeJs(file.getName()) + "','" + escapeJs(file.getParent()) + "');\">copy</a>&nbsp;<a href=\"#\" class=\"tr\" key=\"download\" onClick=\"return confirmDown('" + escapeJs(name) + "','" + escapeJs(file.getParent()) + "');\">download</a>&nbsp;-&nbsp; -&nbsp; -&nbsp;</span></td></tr>");
                }
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent, which registerReceiver returns when given a
     * null receiver. For example, level 45 and scale 100 give 0.45 times 100, which is 45.0.
     */
    public float getBatteryLevel() {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        float scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float fraction = -1.0f;
        if (level >= 0 && scale > 0.0f) {
            fraction = level / scale;
        }
        // When level or scale is missing the fraction stays -1, so the result is -100.0.
        return fraction * 100.0f;
    }

    /**
     * Scales a byte count down by 1024 until it is at most 1024 and names the unit. For example,
     * 3145728 becomes 3072 KB and then 3 MB, printed as "3 MB". Below 1024 the value is shown as a
     * fraction of a KB, so 512 prints as "0.5 KB".
     */
    public String formatSize(double d) {
        String str = null;
        if (d < 1024.0d) {
            d /= 1024.0d;
            str = "KB";
        }
        if (d > 1024.0d) {
            d /= 1024.0d;
            str = "KB";
            if (d > 1024.0d) {
                d /= 1024.0d;
                str = "MB";
            }
            if (d > 1024.0d) {
                d /= 1024.0d;
                str = "GB";
            }
        }
        // Multiplying by 100 and dividing by 100 leaves the value as it is; the rounding to two
        // places comes from sizeFormat.
        return this.sizeFormat.format((d * 100.0d) / 100.0d) + " " + str;
    }

    /**
     * Reads the whole stream as UTF-8 text, chunk by chunk, until read returns -1.
     */
    String readStream(InputStream inputStream) {
        try {
            Writer stringWriter = new StringWriter();
            char[] buffer = new char[inputStream.toString().length()];
            try {
                Reader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                while (true) {
                    int read = bufferedReader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    stringWriter.write(buffer, 0, read);
                }
            } finally {
                // Closes the stream even when reading fails, before the error is rethrown.
                inputStream.close();
            }
            return stringWriter.toString();
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * A directory is sent as a zip named after the folder and streamed by
     * DirectoryListingProducer. A file is sent as a FileEntity, with an octet-stream Content-Type
     * header and an attachment disposition so that the browser saves it.
     */
    protected void sendFile(String str, HttpResponse httpResponse) {
        File file = new File(str);
        if (file.isDirectory()) {
            this.responseEntity = new EntityTemplate(new DirectoryListingProducer(this, str));
            httpResponse.setHeader("Content-Type", "application/zip");
            httpResponse.setHeader("Connection", "Keep-Alive");
            httpResponse.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + ".zip\"");
            httpResponse.setEntity(this.responseEntity);
            return;
        }
        this.responseEntity = new FileEntity(file, contentTypeOf(file.getName()));
        this.action = null;
        httpResponse.setHeader("Content-Type", "application/octet-stream");
        httpResponse.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
        httpResponse.setEntity(this.responseEntity);
    }

    /**
     * Serves a file as a normal page resource. Cache-Control lets browsers keep it for 259200
     * seconds, which is three days, and Expires uses the date fixed at construction.
     */
    public void sendCachedFile(HttpEntity httpEntity, File file, HttpResponse httpResponse) {
        httpResponse.setHeader("Cache-Control", "public, max-age=259200");
        httpResponse.setHeader("Content-Encoding", "UTF-8");
        httpResponse.setEntity(new FileEntity(file, contentTypeOf(file.getName())));
        httpResponse.setHeader("Expires", this.expires);
        httpResponse.setStatusCode(HttpStatus.SC_OK);
    }

    /**
     * Adds 30 days to the current time and formats the result in the default locale and time zone.
     */
    String httpDateFromNow() {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        instance.add(Calendar.DATE, 30);
        return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz").format(instance.getTime());
    }

    /**
     * Manual decoding used only when URLDecoder rejects the URI. It replaces a fixed set of
     * percent codes in the order written here and finally removes "/?". Unlike URLDecoder, it does
     * not turn '+' into a space.
     */
    protected String decodeUrl(String str) {
        return str.replaceAll("%20", " ").replace("%27", "'").replace("%25", "%").replace("%5E", "^").replace("%3C", "<").replace("%3E", ">").replace("%23", "#").replace("%7B", "{").replace("%7D", "}").replace("%7C", "|").replace("%5C", "\\").replace("%5B", "[").replace("%5D", "]").replace("%60", "`").replace("%3B", ";").replace("%2F", "/").replace("%3F", "?").replace("%3A", ":").replace("%40", "@").replace("%3D", "=").replace("%26", "&").replace("%24", "$").replace("/?", "");
    }

    /**
     * The counters are zeroed here because the rows the new FolderPageProducer writes add to them;
     * the page is built when the server writes the entity.
     */
    public void sendHtmlListing(HttpEntity httpEntity, File file, HttpResponse httpResponse) {
        this.fileCount = 0;
        this.dirCount = 0;
        this.totalSize = 0.0d;
        EntityTemplate entityTemplate = new EntityTemplate(new FolderPageProducer(this));
        httpResponse.setStatusCode(HttpStatus.SC_OK);
        httpResponse.setHeader("Content-Type", "text/html;charset=utf-8");
        httpResponse.setHeader("Content-Encoding", "UTF-8");
        httpResponse.setEntity(entityTemplate);
    }

    /**
     * An empty or non-directory path writes nothing. Otherwise the same array is passed to both
     * writers, so all folder rows come before all file rows.
     */
    void listDirectory(String str) {
        File file = new File(str);
        File[] listFiles = file.listFiles();
        if (file.isDirectory() && file.list().length > 0) {
            writeDirRows(listFiles);
            writeFileRows(listFiles);
        }
    }

    /**
     * Formats the free space on the volume of the given path with no space before the unit. For
     * example, 3221225472 bytes become 3145728 KB, then 3072 MB, then "3GB"; 1536 bytes become
     * "1.5KB".
     */
    String formatFreeSpace(String str) {
        String unit = null;
        double availableBytes = StorageInfo.getAvailableBytes(str);
        if (availableBytes < 1024.0d) {
            unit = "Bytes";
        }
        if (availableBytes > 1024.0d) {
            availableBytes /= 1024.0d;
            unit = "KB";
            if (availableBytes > 1024.0d) {
                availableBytes /= 1024.0d;
                unit = "MB";
            }
            if (availableBytes > 1024.0d) {
                availableBytes /= 1024.0d;
                unit = "GB";
            }
        }
        return this.sizeFormat.format((availableBytes * 100.0d) / 100.0d) + unit;
    }

    /**
     * Same scaling as formatFreeSpace, applied to the total size of the volume.
     */
    String formatTotalSpace(String str) {
        String unit = null;
        double totalBytes = StorageInfo.getTotalBytes(str);
        if (totalBytes < 1024.0d) {
            unit = "Bytes";
        }
        if (totalBytes > 1024.0d) {
            totalBytes /= 1024.0d;
            unit = "KB";
            if (totalBytes > 1024.0d) {
                totalBytes /= 1024.0d;
                unit = "MB";
            }
            if (totalBytes > 1024.0d) {
                totalBytes /= 1024.0d;
                unit = "GB";
            }
        }
        return this.sizeFormat.format((totalBytes * 100.0d) / 100.0d) + unit;
    }

    /**
     * Runs one request in a fixed order: decode the path, load the password and session, apply a
     * POST when logged in, then answer for the path. All state lives in fields, which is why the
     * method is synchronized.
     */
    public synchronized void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext) {
        try {
            this.action = null;
            try {
                // URLDecoder turns '+' into a space and throws on a malformed sequence such as
                // "%zz", which sends the request to the fallback below.
                this.requestPath = URLDecoder.decode(httpRequest.getRequestLine().getUri(), "UTF-8");
                int legacyIndex = this.requestPath.indexOf("?browser=legacy");
                this.legacyArg = "";
                if (legacyIndex != -1) {
                    // Adding 9 skips the characters "?browser=", so legacyArg starts at the word
                    // "legacy".
                    this.legacyArg = this.requestPath.substring(legacyIndex + 9);
                }
                this.requestPath = this.requestPath.replace("?browser=legacy", "").replace("/?", "");
            } catch (Exception e) {
                this.decodeFailed = true;
                e.getLocalizedMessage();
            } finally {
                // Fall back to manual decoding when URLDecoder rejects the URI
                if (this.decodeFailed) {
                    // Decodes the raw URI manually instead, with "/?" removed first.
                    this.requestPath = decodeUrl(httpRequest.getRequestLine().getUri().replace("/?", ""));
                    this.decodeFailed = false;
                }
            }
            File requestedFile = new File(this.requestPath);
            // The parent of the requested path, which is null when the path is "/".
            this.parentDir = requestedFile.getParent();
            // The preferences are read again on every request, so a changed password applies to
            // the very next request.
            this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            this.password = this.prefs.getString("Password", "");
            this.prefListener = new PasswordChangeListener(this);
            this.prefs.registerOnSharedPreferenceChangeListener(this.prefListener);
            this.cookieHeader = String.valueOf(httpRequest.getFirstHeader("Cookie"));
            // A missing Cookie header shows up as "null", which is four characters long, so it is
            // treated like an explicit wifidroid=blank cookie.
            if (this.cookieHeader.length() <= 4 || this.cookieHeader.contains("wifidroid=blank")) {
                this.cookieValue = "blank";
            } else {
                this.cookieValue = LoginHandler.sessionOf(this.cookieHeader, this.password);
            }
            // Uploads and form actions, and files other than the pages' own web files, wait for a login.
            boolean loggedIn = this.password.length() == 0 || !this.cookieValue.equals("blank");
            // Only logged-in requests that carry a body reach this point; any other POST goes
            // straight to the reply logic, which redirects it when a login is needed.
            if (loggedIn && httpRequest instanceof HttpEntityEnclosingRequest) {
                // A missing Content-Type header becomes "null", so such a body is handled as an
                // upload below.
                this.contentType = String.valueOf(httpRequest.getFirstHeader("Content-Type"));
                this.decodedUri = URLDecoder.decode(httpRequest.getRequestLine().getUri().replace("/?", ""), "UTF-8");
                this.responseEntity = ((HttpEntityEnclosingRequest) httpRequest).getEntity();
                // Anything that is not a form post is treated as a file upload
                if (!this.contentType.contains("application/x-www-form-urlencoded")) {
                    if (this.legacyArg.equalsIgnoreCase("legacy")) {
                        // Both upload paths write the reply themselves and return before the
                        // folder page is built.
                        this.fileManager.handleUpload(this.responseEntity, httpRequest, httpResponse);
                        return;
                    }
                    this.fileManager.handleMultipartUpload(this.responseEntity, httpRequest, httpResponse);
                    return;
                }
                // Form body: action=...&file=...&value=..., each field decoded after the split
                this.requestBody = EntityUtils.toString(this.responseEntity, "UTF-8");
                this.responseEntity.consumeContent();
                // The body is split on '&' before decoding, so an encoded '&' inside a path stays
                // in its own field. Each field is split on its first '=' only, so later '=' signs
                // stay in the value. For example,
                // "action=rename&file=%2Fsdcard%2Fa.txt&value=%2Fsdcard%2Fb%3D1.txt" yields the
                // action rename, the source /sdcard/a.txt and the target /sdcard/b=1.txt.
                this.params = this.requestBody.split("&");
                this.actionPair = URLDecoder.decode(this.params[0], "UTF-8").split("=", 2);
                // A field with no '=' splits into one element, so reading index 1 throws and the
                // request ends with 400.
                this.action = this.actionPair[1];
                this.pathPair = URLDecoder.decode(this.params[1], "UTF-8").split("=", 2);
                this.sourcePath = this.pathPair[1];
                Log.i("file_param", this.sourcePath);
                this.valuePair = URLDecoder.decode(this.params[2], "UTF-8").split("=", 2);
                // This check stands on its own; for "delete" the else-if chain below then finds no
                // match.
                if (this.action.equalsIgnoreCase("delete")) {
                    this.fileManager.deleteRecursive(new File(this.sourcePath));
                }
                if (this.action.equalsIgnoreCase("deleteselected")) {
                    // The '*' is escaped because split takes a regular expression.
                    this.pathList = this.sourcePath.split("\\*");
                    for (String file : this.pathList) {
                        this.fileManager.deleteRecursive(new File(file));
                    }
                } else if (this.action.equalsIgnoreCase("rename")) {
                    this.targetPath = this.valuePair[1];
                    // A target that still contains '&' after decoding is not renamed.
                    if (!this.targetPath.contains("&")) {
                        this.fileManager.renameFile(this.sourcePath, this.targetPath);
                    }
                } else if (this.action.equalsIgnoreCase("copy")) {
                    this.targetPath = this.valuePair[1];
                    File file = new File(this.sourcePath);
                    File target = new File(this.targetPath);
                    // Folders are copied with copyFolder and single files with copyFile, both to
                    // the exact target path given.
                    if (file.isDirectory()) {
                        this.fileManager.copyFolder(this.sourcePath, this.targetPath);
                    } else {
                        this.fileManager.copyFile(file, target);
                    }
                } else if (this.action.equalsIgnoreCase("copyselected")) {
                    this.targetPath = this.valuePair[1];
                    this.pathList = this.sourcePath.split("\\*");
                    for (String file : this.pathList) {
                        File source = new File(file);
                        // Each item lands in the target folder under its own name.
                        File destination = new File(this.targetPath + "/" + source.getName());
                        if (source.isDirectory()) {
                            this.fileManager.copyTree(source, destination);
                        } else if (source.isFile() && destination.isDirectory()) {
                            this.fileManager.moveFile(source, destination);
                        } else {
                            this.fileManager.copyFile(source, destination);
                        }
                    }
                } else if (this.action.equalsIgnoreCase("move")) {
                    this.targetPath = this.valuePair[1];
                    this.fileManager.moveToDirectory(this.sourcePath, this.targetPath);
                } else if (this.action.equalsIgnoreCase("moveselected")) {
                    this.targetPath = this.valuePair[1];
                    this.pathList = this.sourcePath.split("\\*");
                    for (String file : this.pathList) {
                        this.fileManager.moveToDirectory(file, this.targetPath);
                    }
                } else if (this.action.equalsIgnoreCase("newfolder")) {
                    // The file field names the folder to create, and any missing parent folders
                    // are created with it; the value field is not read.
                    new File(this.sourcePath).mkdirs();
                } else if (this.action.equalsIgnoreCase("zipall")) {
                    this.targetPath = this.valuePair[1];
                    this.pathList = this.sourcePath.split("\\*");
                    this.fileManager.zipFiles(this.pathList, this.targetPath, false);
                } else if (this.action.equalsIgnoreCase("unzipall")) {
                    this.targetPath = this.valuePair[1];
                    this.pathList = this.sourcePath.split("\\*");
                    for (String file : this.pathList) {
                        // A path is unzipped when ".zip" appears anywhere in it, so "a.zip.bak" is
                        // also passed to unzip.
                        if (file.contains(".zip")) {
                            this.fileManager.unzip(file, this.targetPath);
                        }
                    }
                }
            }
            // The four branches cover no password, a password with a session, a password without a
            // session, and a pending forced logout. The fourth is checked last, so every earlier
            // branch requires needsLogin to be false.
            if (requestedFile.isDirectory()) {
                if (this.password != null && this.password.length() == 0 && !this.needsLogin) {
                    sendHtmlListing(this.responseEntity, requestedFile, httpResponse);
                } else if (this.password.length() > 0 && !this.cookieValue.equals("blank") && !this.needsLogin) {
                    sendHtmlListing(this.responseEntity, requestedFile, httpResponse);
                } else if (this.password.length() > 0 && this.cookieValue.equals("blank") && !this.needsLogin) {
                    httpResponse.setHeader("Location", "/validate");
                    httpResponse.setStatusCode(HttpStatus.SC_SEE_OTHER);
                } else if (this.needsLogin) {
                    this.needsLogin = false;
                    // Overwrites the browser's session cookie with the blank value, so the next
                    // request counts as not logged in.
                    httpResponse.addHeader("Set-Cookie", "wifidroid=blank; Path=/");
                    httpResponse.setHeader("Location", "/validate");
                    httpResponse.setStatusCode(HttpStatus.SC_SEE_OTHER);
                }
            }
            // Not logged in: files outside storagePath/.wifidroid are redirected to /validate. A
            // path such as storagePath + "/.wifidroid/icons/folder_icon.png" is still served.
            if (requestedFile.isFile() && !loggedIn
                    && !FileOperations.isWithinDirectory(new File(this.storagePath, ".wifidroid"), requestedFile)) {
                httpResponse.setHeader("Location", "/validate");
                httpResponse.setStatusCode(HttpStatus.SC_SEE_OTHER);
            } else if (requestedFile.isFile()) {
                sendCachedFile(this.responseEntity, requestedFile, httpResponse);
            } else {
                // A download form is posted to the current folder's URL, so the folder page set
                // above is replaced here by the file or zip that the file field names.
                if (this.action != null && this.action.equalsIgnoreCase("download")) {
                    sendFile(this.sourcePath, httpResponse);
                }
                if (this.action != null && this.action.equalsIgnoreCase("multidownload")) {
                    this.pathList = this.sourcePath.split("\\*");
                    // The selected paths are streamed as one zip; the action is cleared once the
                    // reply is set.
                    sendZip(this.pathList, httpResponse);
                    this.action = null;
                } else if (!requestedFile.exists()) {
                    this.responseEntity = new StringEntity("<html><head><title>Error 404</title></head><h1>Error 404</h1><p>Resource not found</p></html>");
                    httpResponse.setStatusCode(HttpStatus.SC_NOT_FOUND);
                    httpResponse.setHeader("Content-Type", "text/html");
                    httpResponse.setEntity(this.responseEntity);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // a form without its three fields
            httpResponse.setStatusCode(HttpStatus.SC_BAD_REQUEST);
        } catch (Throwable th) {
            // Any other failure is rethrown as it is, without being wrapped.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // Because of type erasure the cast is not checked at run time, so the original throwable
        // leaves unchanged. The declared return type lets callers write "throw
        // rethrowUnchecked(th)", which makes the compiler treat the call as ending the method.
        throw (T) th;
    }
}
