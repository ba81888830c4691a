/*
 * Serves the device's file system over HTTP. Each request's URI is decoded into a local path, and
 * its cookie is checked against the stored password. The handler then redirects to the storage
 * root or to /validate, sends a file, or returns an HTML listing. A posted url-encoded form may
 * first copy a file or folder, or ask for a download. The listing body is produced later by
 * IndexPageWriter, which calls listDirectory to write folder rows and then file rows through the
 * shared outputWriter. Per-request state lives in instance fields, so handle is synchronized and
 * the page writer locks the same handler while it reads them.
 */
package com.weldezo.wifidroid;

import static com.weldezo.wifidroid.FolderPageProducer.escapeHtml;
import static com.weldezo.wifidroid.FolderPageProducer.escapeJs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Uses parentDir, decodedUri, fileManager, deviceModel, formatSize, sendCachedFile, sendFile and
 * getBatteryLevel without declaring them, so they come from FileServerHandler.
 */
public class FileBrowserHandler extends FileServerHandler {

	SharedPreferences preferences;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	/**
	 * Static, so it counts handle calls across all instances; the redirect logic only compares it
	 * with 1.
	 */
	private static int requestCount = 0;
	private HttpEntity requestEntity;
	private String formBody;
	String internalStorageLabel = "Internal Storage:";
	/**
	 * listedSize, listedFileCount and folderCount are footer totals: reset in sendHtmlListing,
	 * then increased by the row writers while the page streams.
	 */
	double listedSize;
	int listedFileCount;
	int folderCount;
	DecimalFormat storageFormat = new DecimalFormat("#.##");
	WebPages pageHeader = new WebPages();
	String storageRoot;
	private String requestContentType;
	private String formAction;
	private String formFilePath;
	private String copyTarget;
	String currentDirectory;
	/**
	 * Set by IndexPageWriter when the page starts streaming; the row writers write through it, so
	 * they may only run during that write.
	 */
	OutputStreamWriter outputWriter;
	private String sessionCookie;
	private String requestCookieHeader;
	/**
	 * Read in handle: while true, the next directory or file request clears it, blanks the cookie
	 * and redirects to /validate.
	 */
	boolean passwordChanged = false;
	private String[] formFields;
	private String[] formActionPair;
	private String[] filePair;
	private String[] targetPair;
	String storedPassword;
	String browsedPath;
	private String referer;
	private Context appContext;
	private boolean useExternalStorage = false;

	public FileBrowserHandler(Context context) {
		super(context);
		appContext = context;

	}

	/**
	 * Writes one table row per regular file, choosing the action cell by permission. Read-write
	 * files get copy and download links, read-only files get the same links with a different
	 * separator, and files neither readable nor writable get dashes only. Every listed file adds
	 * one to listedFileCount and its length to listedSize. Directories are passed over because
	 * every branch requires isFile. Writer IOExceptions are rethrown unchecked.
	 */
	private void writeFileRows(File child[]) {
		try {
			for (File file : child) {
				if (file.isFile() && file.canRead() && file.canWrite()) {
					String filesList = file.getName();
					float filesize = file.length();
					listedFileCount++;
					listedSize += filesize;
					if (file.isFile() && file.canRead() && file.canWrite()) {
						// The checkbox is named by the absolute path so a posted form can refer to
						// the file; the link ends in /?, which handle strips before decoding.
						outputWriter
								.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\""
										+ escapeHtml(file.getAbsolutePath())
										+ "\" value=\"f\"><a  href=\"" + escapeHtml(file.getPath())
										+ "/?\"><img src=\""
										+ storageRoot
										+ FileIconResolver
												.getIconPath(filesList)
										+ "\" width=\"22\" height=\"22\"style=\"vertical-align:middle;\"/>"
										+ escapeHtml(filesList) + "</a></span></td>");
						outputWriter.write("<td>" + formatSize(filesize)
								+ "</td>");
						// confirmCopy receives parent, name, parent and confirmDown receives name,
						// parent; each goes through escapeJs because it sits inside a quoted
						// script argument in an HTML attribute.
						outputWriter
								.write("<td>"
										+ new SimpleDateFormat(
												"E-dd-MM-yyyy HH :mm")
												.format(new Date(file
														.lastModified()))
										+ "</td><td><span class=\"description\">"
										+ "<a href=\"#\" onClick=\"return confirmCopy('"
										+ escapeJs(file.getParent())
										+ "','"
										+ escapeJs(file.getName())
										+ "','"
										+ escapeJs(file.getParent())
										+ "');\">copy</a>"
										+ "&nbsp;"
										+ "<a href=\"#\" onClick=\"return confirmDown('"
										+ escapeJs(file.getName())
										+ "','" + escapeJs(file.getParent()) + "');\">"
										+ "download</a>&nbsp;-&nbsp;-&nbsp;-&nbsp;</span></td></tr>");
					}
				} else if (file.isFile() && !file.canRead() && !file.canWrite()) {
					// Neither readable nor writable: only the name, size and date are shown, with
					// no action links.
					String filesList = file.getName();
					float filesize = file.length();
					listedFileCount++;
					listedSize += filesize;
					outputWriter
							.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\""
									+ escapeHtml(file.getAbsolutePath())
									+ "\" value=\"f\"><a  href=\"" + escapeHtml(file.getPath())
									+ "/?\"><img src=\""
									+ storageRoot
									+ FileIconResolver
											.getIconPath(filesList)
									+ "\" width=\"22\" height=\"22\"style=\"vertical-align:middle;\"/>"
									+ escapeHtml(filesList) + "</a></span></td>");
					outputWriter.write("<td>" + formatSize(filesize)
							+ "</td>");
					outputWriter
							.write("<td>"
									+ new SimpleDateFormat(
											"E-dd-MM-yyyy HH :mm")
											.format(new Date(file
													.lastModified()))
									+ "</td><td><span class=\"description\">-&nbsp;-&nbsp;-&nbsp;-&nbsp;-&nbsp;</span></td></tr>");
				} else if (file.isFile() && file.canRead() && !file.canWrite()) {
					// Read-only file: copy and download links are kept; only the separator between
					// them differs.
					String filesList = file.getName();
					float filesize = file.length();
					listedFileCount++;
					listedSize += filesize;
					outputWriter
							.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\""
									+ escapeHtml(file.getAbsolutePath())
									+ "\" value=\"f\"><a  href=\"" + escapeHtml(file.getPath())
									+ "/?\"><img src=\""
									+ storageRoot
									+ FileIconResolver
											.getIconPath(filesList)
									+ "\" width=\"22\" height=\"22\"style=\"vertical-align:middle;\"/>"
									+ escapeHtml(filesList) + "</a></span></td>");
					outputWriter.write("<td>" + formatSize(filesize)
							+ "</td>");
					outputWriter
							.write("<td>"
									+ new SimpleDateFormat(
											"E-dd-MM-yyyy HH :mm")
											.format(new Date(file
													.lastModified()))
									+ "</td><td><span class=\"description\">"
									+ "<a href=\"#\" onClick=\"return confirmCopy('"
									+ escapeJs(file.getParent())
									+ "','"
									+ escapeJs(file.getName())
									+ "','"
									+ escapeJs(file.getParent())
									+ "');\">copy</a>"
									+ "&nbsp;|"
									+ "<a href=\"#\" onClick=\"return confirmDown('"
									+ escapeJs(file.getName())
									+ "','" + escapeJs(file.getParent()) + "');\">"
									+ "download</a>&nbsp;-&nbsp;-&nbsp;-</span></td></tr>");
				}

			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Folder rows use the same layout as file rows, but add to folderCount, leave the size totals
	 * alone and show -- as the size. A readable folder gets copy and download links; one neither
	 * readable nor writable gets dashes.
	 */
	private void writeDirRows(File child[]) {
		try {
			for (File file : child) {
				if (file.isDirectory() && file.canRead()) {
					String foldersList = file.getName();
					folderCount++;
					outputWriter
							.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\""
									+ escapeHtml(file.getAbsolutePath())
									+ "\" value=\"f\"><a href=\""
									+ escapeHtml(file.getPath())
									+ "/?\"><img src=\""
									+ storageRoot
									+ "/.wifidroid/icons/folder_icon.png\""
									+ " width=\"22\" height=\"22\" style=\"vertical-align:middle;\"/>"
									+ escapeHtml(foldersList) + "</a></span></td>");
					outputWriter.write("<td>" + "--"
							+ "</span></td>");
					outputWriter
							.write("<td>"
									+ new SimpleDateFormat("E-dd-MM-yyyy HH:mm")
											.format(new Date(file
													.lastModified()))
									+ "</td><td><span class=\"description\">"
									+ "<a href=\"#\" onClick=\"return confirmCopy('"
									+ escapeJs(file.getParent())
									+ "','"
									+ escapeJs(file.getName())
									+ "','"
									+ escapeJs(file.getParent())
									+ "');\">copy</a>"
									+ "&nbsp;"
									+ "<a href=\"#\" onClick=\"return confirmDown('"
									+ escapeJs(foldersList)
									+ "','" + escapeJs(file.getParent()) + "');\">"
									+ "download</a>&nbsp;-&nbsp; -&nbsp; -&nbsp;</span></td></tr>");

				} else if (file.isDirectory() && !file.canRead()
						&& !file.canWrite()) {
					String foldersList = file.getName();
					folderCount++;
					outputWriter
							.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\""
									+ escapeHtml(file.getAbsolutePath())
									+ "\" value=\"f\"><a href=\""
									+ escapeHtml(file.getPath())
									+ "/?\"><img src=\""
									+ storageRoot
									+ "/.wifidroid/icons/folder_icon.png\""
									+ " width=\"22\" height=\"22\" style=\"vertical-align:middle;\"/>"
									+ escapeHtml(foldersList) + "</a></span></td>");
					outputWriter.write("<td>" + "--"
							+ "</td>");
					outputWriter
							.write("<td>"
									+ new SimpleDateFormat("E-dd-MM-yyyy HH:mm")
											.format(new Date(file
													.lastModified()))
									+ "</td><td><span class=\"description\">-&nbsp; -&nbsp; -&nbsp; -&nbsp; -&nbsp;</span></td></tr>");

				}

				else if (file.isDirectory() && file.canRead() && !file.canWrite()) {
					String foldersList = file.getName();
					folderCount++;
					outputWriter
							.write("\n<tr><td><span class=\"description\"><input type=\"checkbox\" name=\""
									+ escapeHtml(file.getAbsolutePath())
									+ "\" value=\"f\"><a href=\""
									+ escapeHtml(file.getPath())
									+ "/?\"><img src=\""
									+ storageRoot
									+ "/.wifidroid/icons/folder_icon.png\""
									+ " width=\"22\" height=\"22\" style=\"vertical-align:middle;\"/>"
									+ escapeHtml(foldersList) + "</a></span></td>");
					outputWriter.write("<td>" + "--"
							+ "</td>");
					outputWriter
							.write("<td>"
									+ new SimpleDateFormat("E-dd-MM-yyyy HH:mm")
											.format(new Date(file
													.lastModified()))
									+ "</td><td><span class=\"description\">"
									+ "<a href=\"#\" onClick=\"return confirmCopy('"
									+ escapeJs(file.getParent())
									+ "','"
									+ escapeJs(file.getName())
									+ "','"
									+ escapeJs(file.getParent())
									+ "');\">copy</a>"
									+ "&nbsp;<a href=\"#\" onClick=\"return confirmDown('"
									+ escapeJs(foldersList)
									+ "','" + escapeJs(file.getParent()) + "');\">"
									+ "download</a>&nbsp;-&nbsp;-&nbsp;-&nbsp;</span></td></tr>");
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Scales the free byte count of the volume holding filename by 1024 up to three times and
	 * appends the unit with no space. Example: 3,221,225,472 bytes becomes 3,145,728 KB, then 3072
	 * MB, then 3, printed as 3GB. storageFormat keeps at most two decimals.
	 */
	String formatFreeSpace(String filename) {
		double progbar = 0;
		String units = null;
		String d = null;
		progbar = StorageInfo.getAvailableBytes(filename);
		if (progbar < 1024)
			units = "Bytes";
		if (progbar > 1024) {
			progbar = progbar / 1024;
			units = "KB";

			if (progbar > 1024) {
				progbar = progbar / 1024;
				units = "MB";
			}
			if (progbar > 1024) {
				progbar = progbar / 1024;
				units = "GB";
			}
		}

		d = storageFormat.format(progbar * 100 / 100);

		return d + units;
	}

	@Override
	public void sendHtmlListing(HttpEntity entity, File target,
			HttpResponse response) {
		// Counters are zeroed before the body exists, because the page writer adds to them while
		// it streams and prints them in the footer.
		listedFileCount = 0;
		folderCount = 0;
		listedSize = 0.0;
		// Also the prefix of every icon and image URL on the page.
		storageRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		// Nothing is written yet: the entity calls IndexPageWriter.writeTo when the response is
		// sent, so the page reads the handler's fields at that later time.
		EntityTemplate body = new EntityTemplate(new IndexPageWriter(this));
		response.setHeader("Content-Encodiing", "UTF-8");
		response.setStatusCode(HttpStatus.SC_OK);
		response.setHeader("Content-Type", "text/html");
		response.setEntity(body);
	}

	/**
	 * Writes all folder rows first, then all file rows, as two passes over the same array; an
	 * empty or non-directory path writes no rows. Called from IndexPageWriter while outputWriter
	 * is open.
	 */
	@Override
	void listDirectory(String pathname) {
		File dirselect = new File(pathname);
		File child[] = dirselect.listFiles();
		// isDirectory is tested first, so list() is only reached for a directory.
		if (dirselect.isDirectory() && (dirselect.list().length > 0)) {
			writeDirRows(child);
			writeFileRows(child);
		}
	}

	/**
	 * Same 1024 scaling and unit suffix as formatFreeSpace, applied to the volume's total size.
	 */
	String formatTotalSpace(String filename) {
		double progbar = 0;
		String units = null;
		String d = null;
		progbar = StorageInfo.getTotalBytes(filename);
		if (progbar < 1024)
			units = "Bytes";
		if (progbar > 1024) {
			progbar = progbar / 1024;
			units = "KB";

			if (progbar > 1024) {
				progbar = progbar / 1024;
				units = "MB";
			}
			if (progbar > 1024) {
				progbar = progbar / 1024;
				units = "GB";
			}
		}

		d = storageFormat.format(progbar * 100 / 100);

		return d + units;

	}

	/**
	 * Handles one request end to end under the handler lock. A posted url-encoded form is applied
	 * first, when no password is set or a session exists. Then a directory is redirected, listed
	 * or sent to /validate, and a file is sent or sent to /validate. A download form or a missing
	 * path sets its own response last.
	 */
	@Override
	public synchronized void handle(HttpRequest request, HttpResponse response,
			HttpContext context) {
		try {
			String uri = null;
			requestCount++;
			formAction = null;
			uri = request.getRequestLine().getUri();
			// Every /? is removed before decoding, e.g. /sdcard/My%20Music/? becomes /sdcard/My
			// Music.
			browsedPath = URLDecoder.decode(
					uri.replace("/?", ""),"UTF-8");
			// String.valueOf turns a missing header into the text null, which the redirect tests
			// compare against.
			referer = String.valueOf(request.getFirstHeader("Referer"));
			File file = new File(browsedPath);
			parentDir = file.getParent();
			preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			storedPassword = preferences.getString("Password", "");
			useExternalStorage = preferences.getBoolean("ExtStorage", true);
			preferenceListener = new BrowserPasswordChangeListener(this);
			preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

			// The same valueOf rule applies: with no Cookie header this is null, four characters
			// long, which is why the test below needs more than 4.
			requestCookieHeader = String.valueOf(request.getFirstHeader("Cookie"));

			if (requestCookieHeader.length() > 4
					&& !requestCookieHeader.contains("wifidroid=blank")) {
				// Any result other than blank counts as a logged-in session in the checks below.
				sessionCookie = LoginHandler.sessionOf(requestCookieHeader, storedPassword);
			} else {
				sessionCookie = "blank";
			}
			// Form actions wait for a login.
			if ((storedPassword.length() == 0 || !sessionCookie.equals("blank"))
					&& request instanceof HttpEntityEnclosingRequest) {
				requestContentType = String.valueOf(request.getFirstHeader("Content-Type"));
				decodedUri = URLDecoder.decode(uri.replace("/?", ""), "UTF-8");
				requestEntity = ((HttpEntityEnclosingRequest) request).getEntity();
				// Only url-encoded bodies are parsed; any other enclosed body is left unread.
				if (requestContentType.contains("application/x-www-form-urlencoded")) {
					formBody = EntityUtils.toString(requestEntity, "UTF-8");
					requestEntity.consumeContent();
					// Fields are read by position, not by name: 0 is action, 1 is data_file, 2 is
					// third_param, the order of the page's hidden inputs. Each pair is decoded,
					// then split at the first =, so a value may itself contain =. Fewer than three
					// fields, or a field without =, throws ArrayIndexOutOfBoundsException and ends
					// as 400.
					formFields = formBody.split("&");
					formActionPair = URLDecoder.decode(formFields[0], "UTF-8").split("=", 2);
					formAction = formActionPair[1];
					Log.i("action", formAction);
					filePair = URLDecoder.decode(formFields[1], "UTF-8").split("=", 2);
					formFilePath = filePair[1];
					Log.i("file_param", formFilePath);
					targetPair = URLDecoder.decode(formFields[2], "UTF-8").split("=", 2);
					// For copy, data_file is the source and third_param the destination: a folder
					// goes to copyFolder as path strings, a file to copyFile as File objects.
					// Other actions are only kept in formAction for the download check below.
					if (formAction.equalsIgnoreCase("copy")) {
						copyTarget = targetPair[1];
						File sourcefile = new File(formFilePath);
						File destinationfile = new File(copyTarget);
						if (sourcefile.isDirectory()) {
							fileManager.copyFolder(formFilePath, copyTarget);

						} else {
							fileManager.copyFile(sourcefile,
									destinationfile);

						}
					}
				}

			}

			// File.equals compares path names, so this matches only when the decoded path is
			// exactly the external storage directory's path.
			if (file.isDirectory()) {
				boolean isStorage = file.equals(Environment.getExternalStorageDirectory());
				// The non-short-circuit & evaluates every operand. Between them, these two
				// branches send any request without a Referer to the storage root unless the path
				// is already the root; once there, the request falls through to the password
				// cases.
				if (useExternalStorage & requestCount == 1
						& referer.equalsIgnoreCase("null") & !isStorage) {
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					response.setHeader("Location", path);
					response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
					Log.e("Is Redirected", "first request");
					Log.e("referredby", referer);
					return;

				} else if (useExternalStorage & referer.equalsIgnoreCase("null")
						& requestCount != 1 & !isStorage) {
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					response.setHeader("Location", path);
					response.setStatusCode(HttpStatus.SC_MOVED_TEMPORARILY);
					Log.e("referredby", referer);
					return;

				} else if (storedPassword != null && (storedPassword.length() == 0)
						&& !passwordChanged) {
					sendHtmlListing(requestEntity, file, response);

				} else if ((storedPassword.length() > 0) && !sessionCookie.equals("blank")
						&& !passwordChanged) {
					sendHtmlListing(requestEntity, file, response);

				} else if ((storedPassword.length() > 0) && sessionCookie.equals("blank")
						&& !passwordChanged) {
					response.setHeader("Location", "/validate");
					response.setStatusCode(HttpStatus.SC_SEE_OTHER);

				} else if (passwordChanged) {
					passwordChanged = false;
					response.addHeader("Set-Cookie", "wifidroid=blank; Path=/");
					response.setHeader("Location", "/validate");
					response.setStatusCode(HttpStatus.SC_SEE_OTHER);
				}
			}
			// Files follow the same four cases as directories, without the storage-root redirect.
			if (file.isFile()) {
				if (storedPassword != null && (storedPassword.length() == 0)
						&& !passwordChanged) {
					sendCachedFile(requestEntity, file, response);
				} else if ((storedPassword.length() > 0) && !sessionCookie.equals("blank")
						&& !passwordChanged) {
					sendCachedFile(requestEntity, file, response);
				} else if ((storedPassword.length() > 0) && sessionCookie.equals("blank")
						&& !passwordChanged) {
					response.setHeader("Location", "/validate");
					response.setStatusCode(HttpStatus.SC_SEE_OTHER);

				} else if (passwordChanged) {
					passwordChanged = false;

					response.addHeader("Set-Cookie", "wifidroid=blank; Path=/");
					response.setHeader("Location", "/validate");
					response.setStatusCode(HttpStatus.SC_SEE_OTHER);
				}
			}
			// formAction is reset to null at the start of handle, so only a form parsed in this
			// request can trigger this; data_file names the file to send.
			if (formAction != null && formAction.equalsIgnoreCase("download")) {
				sendFile(formFilePath, response);

			} else if (!file.exists()) {
				requestEntity = new StringEntity(
						"<html>"+"<head>" + "<title>Error 404</title></head>" + "<h1>Error 404</h1>"+"<p>Resource not found</p></html>");
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				response.setHeader("Content-Type", "text/html");
				response.setEntity(requestEntity);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// a form without its three fields
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

}
