/*
 * Drives WebServer and its handlers end to end: each test starts from an empty web folder under
 * the mounted storage and cleared default preferences. It then sends real HTTP requests to a
 * server on a free local port, or hands HttpCore requests to FileServerHandler and
 * FileBrowserHandler directly. Afterwards it checks statuses, headers, page text and the files
 * left on disk. All HTTP goes through send, which get, act, actOn and upload build on and which
 * gathers status, Location, Set-Cookie and body into a Reply. Gate holds one handler call at a
 * chosen read or write so that a second request to the same handler instance runs meanwhile.
 */
package com.weldezo.wifidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.HttpURLConnection;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web jobs, through WebServer and its handlers on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
	private Context context;
	private File storage;
	/**
	 * Emptied before each test; most requests use its absolute path as the URL path.
	 */
	private File dir;
	private WebServer server;
	/**
	 * Reassigned by serve, so send always addresses the server started last.
	 */
	private int port;

	@Before
	public void start() throws Exception {
		storage = Host.mountStorage();
		dir = new File(storage, "web");
		// Deleting and recreating the folder gives every test an empty web folder, whatever
		// earlier tests wrote.
		FileUtils.deleteDirectory(dir);
		dir.mkdirs();
		context = RuntimeEnvironment.getApplication();
		// Drops Password and ExtStorage values left by earlier tests; commit() writes
		// synchronously, so the first request already sees the cleared state.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		server = serve(false);
	}

	@After
	public void stop() {
		server.closeServer();
	}

	private WebServer serve(boolean secure) throws Exception {
		port = Host.freePort();
		WebServer webServer = new WebServer(context, port, secure);
		webServer.start();
		return webServer;
	}

	/**
	 * location and cookie stay null when that header is absent; browse fills only status and body.
	 */
	static final class Reply {
		int status;
		String location;
		String cookie;
		byte[] body;

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/**
	 * The path, query included, is appended unencoded, so callers pass absolute file paths as they
	 * are.
	 */
	private Reply send(String method, String path, String contentType, byte[] body, String... headers)
			throws Exception {
		return send(new URL("http://127.0.0.1:" + port + path), method, contentType, body, headers);
	}

	private Reply send(URL url, String method, String contentType, byte[] body, String... headers)
			throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Redirects are not followed, so a 302 or 303 and its Location reach the assertions.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method);
		// Headers come as name, value pairs in turn; an odd count fails at headers[i + 1].
		for (int i = 0; i < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.getOutputStream().write(body);
		}
		Reply reply = new Reply();
		// getResponseCode sends the request and returns 4xx and 5xx codes without throwing.
		reply.status = connection.getResponseCode();
		reply.location = connection.getHeaderField("Location");
		reply.cookie = connection.getHeaderField("Set-Cookie");
		// getInputStream throws from 400 up, so error bodies come from getErrorStream, which is
		// null when no body was sent; that case gives an empty array.
		InputStream in = reply.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		reply.body = in == null ? new byte[0] : in.readAllBytes();
		return reply;
	}

	private Reply get(String path, String... headers) throws Exception {
		return send("GET", path, null, null, headers);
	}

	private Reply act(String action, String dataFile, String thirdParam, String... headers) throws Exception {
		return actOn(dir.getPath(), action, dataFile, thirdParam, headers);
	}

	/** Posts the page's form as a browser does, each value URL-encoded. */
	private Reply actOn(String path, String action, String dataFile, String thirdParam, String... headers)
			throws Exception {
		// action goes unencoded, so only plain names fit there; the paths are encoded so that Tom
		// & Jerry=1.txt stays one field instead of splitting at & and =.
		String form = "action=" + action + "&data_file=" + URLEncoder.encode(dataFile, "UTF-8") + "&third_param="
				+ URLEncoder.encode(thirdParam, "UTF-8");
		return send("POST", path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8),
				headers);
	}

	/** Runs a request through a FileBrowserHandler directly, as the registry would, and reads its page. */
	private Reply browse(String path, String... headers) throws Exception {
		BasicHttpRequest request = new BasicHttpRequest("GET", path);
		for (int i = 0; i < headers.length; i += 2) {
			request.addHeader(headers[i], headers[i + 1]);
		}
		// A handler that sets no status leaves this 200 in the Reply.
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		new FileBrowserHandler(context).handle(request, response, new BasicHttpContext());
		Reply reply = new Reply();
		reply.status = response.getStatusLine().getStatusCode();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (response.getEntity() != null) {
			response.getEntity().writeTo(body);
		}
		reply.body = body.toByteArray();
		return reply;
	}

	/**
	 * Adapts a handler call to the Callable<Void> that Gate.interleave takes.
	 */
	private static Void handle(FileServerHandler handler, HttpRequest request, HttpResponse response) {
		handler.handle(request, response, new BasicHttpContext());
		return null;
	}

	/** Holds the request that reaches it while another request to the same handler has its turn. */
	private static final class Gate {
		/**
		 * reached drops when the first task arrives at pass(); opened drops once the second task
		 * has finished or blocked.
		 */
		private final CountDownLatch reached = new CountDownLatch(1);
		private final CountDownLatch opened = new CountDownLatch(1);

		/**
		 * Runs inside the first task, from an overridden stream method. Later calls return at once
		 * because both latches are already at zero, so only the first read or write is held.
		 */
		void pass() {
			reached.countDown();
			try {
				opened.await();
			} catch (InterruptedException e) {
				// Surfaces as an ExecutionException from held.get() in interleave.
				throw new IllegalStateException(e);
			}
		}

		/** Runs first until it reaches the gate, then second until it ends or waits for a lock that first holds. */
		void interleave(Callable<Void> first, Callable<Void> second) throws Exception {
			FutureTask<Void> held = new FutureTask<Void>(first);
			Thread holder = new Thread(held);
			holder.start();
			// The first task is now parked in pass(), still holding any locks it took before that
			// read or write.
			reached.await();
			FutureTask<Void> other = new FutureTask<Void>(second);
			Thread waiter = new Thread(other);
			waiter.start();
			ThreadMXBean threads = ManagementFactory.getThreadMXBean();
			// getLockOwnerId is -1 while the waiter is not blocked on a monitor, so polling ends
			// only when the second task has finished or is waiting on a lock the holder owns.
			while (waiter.isAlive() && threads.getThreadInfo(waiter.getId()).getLockOwnerId() != holder.getId()) {
				Thread.sleep(10);
			}
			// Opening only now fixes the order: the second request has run, or is waiting on the
			// first one's lock, before the first continues.
			opened.countDown();
			// get() rethrows either task's failure, assertion errors included, so the test fails
			// with it.
			held.get();
			other.get();
		}
	}

	/**
	 * The file name is sent as given, so Album%2Fsong.txt arrives still percent-encoded, and the
	 * subfolder comes from the server decoding %2F.
	 */
	private Reply upload(String path, String fileName, String content) throws Exception {
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"files[]\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--XyZ--\r\n";
		return send("POST", path, "multipart/form-data; boundary=XyZ", body.getBytes(StandardCharsets.UTF_8));
	}

	private File file(String name, String content) throws Exception {
		File file = new File(dir, name);
		// Names like Sub/Deeper/inner.txt build the nested tree; an existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Tests compare these names as sets, so archive order is not checked.
	 */
	private static List<String> zipEntries(byte[] zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				names.add(entry.getName());
			}
		}
		return names;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void rootRedirectsToStorageOrListsReadOnly() throws Exception {
		Reply redirect = get("/");
		assertEquals(302, redirect.status);
		assertEquals(storage.getAbsolutePath(), redirect.location);

		// Where the browser handler serves the storage folder itself, it lists it rather than
		// redirecting to the same path again.
		assertEquals(200, browse(storage.getAbsolutePath()).status);

		// With ExtStorage false the root lists a page itself instead of redirecting.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ExtStorage", false).commit();
		Reply listing = get("/");
		assertEquals(200, listing.status);
		assertTrue(listing.text().contains("'Read Only' folder-Actions Disabled"));
	}

	@Test
	public void folderListsItsFoldersAndFilesInBothVariants() throws Exception {
		file("notes.txt", "hello");
		new File(dir, "Sub").mkdir();

		String page = get(dir.getPath()).text();
		assertTrue(page.contains(">notes.txt</a>"));
		assertTrue(page.contains(">Sub</a>"));
		// One subfolder and one 5-byte file; the 5 bytes show as 0 KB.
		assertTrue(page.contains("Directory Total :1 folder(s) / 0 KB in 1 file(s)"));
		assertTrue(page.contains("free of"));
		assertTrue(page.contains("Battery : </td>"));
		assertTrue(page.contains("width:100%"));
		assertTrue(page.contains("/.wifidroid/js/dnd.js"));

		// ?browser=legacy picks the older page, which loads swfupload.js and lists the same
		// entries.
		String legacy = get(dir.getPath() + "?browser=legacy").text();
		assertTrue(legacy.contains("swfupload.js"));
		assertTrue(legacy.contains(">notes.txt</a>"));
	}

	@Test
	public void loggedInFormIsAnsweredWhileTheSameHandlerTurnsAwayAnotherBrowser() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Password", "secret").commit();
		byte[] password = "password=secret".getBytes(StandardCharsets.UTF_8);
		// Keeps just name=value from Set-Cookie, dropping attributes such as Path, as a browser
		// sends it back.
		String cookie = send("POST", "/login.wfd", "application/x-www-form-urlencoded", password).cookie.split(";")[0];
		// One handler instance serves both requests, as one registered handler serves every
		// browser.
		FileServerHandler handler = new FileServerHandler(context);
		Gate gate = new Gate();
		// The logged-in form's fields arrive only after a browser without the cookie has asked.
		byte[] fields = ("action=newfolder&data_file=" + dir + "/New&third_param=").getBytes(StandardCharsets.UTF_8);
		BasicHttpEntityEnclosingRequest form = new BasicHttpEntityEnclosingRequest("POST", dir.getPath());
		form.setHeader("Content-Type", "application/x-www-form-urlencoded");
		form.setHeader("Cookie", cookie);
		// Each read of the form's body passes the gate, so the logged-in request is held partway
		// through reading its fields.
		form.setEntity(new InputStreamEntity(new ByteArrayInputStream(fields) {
			@Override
			public synchronized int read(byte[] bytes, int offset, int length) {
				gate.pass();
				return super.read(bytes, offset, length);
			}
		}, fields.length));
		BasicHttpResponse answer = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		BasicHttpResponse turnedAway = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");

		// The cookie-less GET runs while the form is held; the form still creates New with 200 and
		// the GET gets 303, so neither request takes the other's login state.
		gate.interleave(() -> handle(handler, form, answer),
				() -> handle(handler, new BasicHttpRequest("GET", dir.getPath()), turnedAway));
		assertTrue(new File(dir, "New").isDirectory());
		assertEquals(200, answer.getStatusLine().getStatusCode());
		assertEquals(303, turnedAway.getStatusLine().getStatusCode());
	}

	@Test
	public void folderPageKeepsItsVariantWhileTheSameHandlerServesItsScript() throws Exception {
		for (int i = 0; i < 20; i++) {
			file("file" + i + ".txt", "x");
		}
		File script = file("page.js", "script");
		FileServerHandler handler = new FileServerHandler(context);
		BasicHttpResponse page = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// The page bytes reach body only when its entity is written inside interleave, where the
		// first write waits at the gate.
		handle(handler, new BasicHttpRequest("GET", dir.getPath() + "?browser=legacy"), page);
		// Twenty rows fill the page's buffer, so its first bytes are sent mid-listing, where they wait
		// until the browser has asked for the page's script.
		Gate gate = new Gate();
		ByteArrayOutputStream body = new ByteArrayOutputStream() {
			@Override
			public synchronized void write(byte[] bytes, int offset, int length) {
				gate.pass();
				super.write(bytes, offset, length);
			}
		};
		BasicHttpResponse scriptReply = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");

		// While the page's write is held, the same handler serves the script; the page must stay
		// legacy, Upload Queue included, and the script reply must hold only its text.
		gate.interleave(() -> {
			page.getEntity().writeTo(body);
			return null;
		}, () -> handle(handler, new BasicHttpRequest("GET", script.getPath()), scriptReply));
		String legacy = body.toString("UTF-8");
		assertTrue(legacy.contains("swfupload.js"));
		assertTrue(legacy.contains("Upload Queue"));
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		scriptReply.getEntity().writeTo(served);
		assertEquals("script", served.toString("UTF-8"));
	}

	@Test
	public void filesOpenAndDownloadAloneOrZipped() throws Exception {
		File notes = file("notes.txt", "hello");
		file("Sub/inner.txt", "inner");
		file("Sub/Deeper/inner.txt", "deeper");
		File odd = file("Tom & Jerry=1.txt", "cat");

		assertEquals("hello", get(notes.getPath()).text());
		assertEquals("hello", act("download", notes.getPath(), "").text());
		assertEquals(Set.of("inner.txt", "Deeper/inner.txt"),
				Set.copyOf(zipEntries(act("download", dir + "/Sub", "").body)));
		// The browser handler's download, also of a name holding & and =, is sent once, not again
		// over later requests.
		assertEquals("cat", actOn("/", "download", odd.getPath(), "", "Referer", "http://127.0.0.1/").text());
		assertEquals(404, get("/missing").status);
		// multidownload takes *-joined paths; entries are named relative to the web folder, so the
		// files in Sub keep the Sub/ prefix.
		assertEquals(Set.of("notes.txt", "Sub/inner.txt", "Sub/Deeper/inner.txt"),
				Set.copyOf(zipEntries(act("multidownload", notes + "*" + dir + "/Sub", "").body)));
	}

	@Test
	public void formActionsChangeTheDiskAndAnswerTheListing() throws Exception {
		file("a.txt", "A");
		file("b.txt", "B");
		file("Docs/d.txt", "D");
		String d = dir.getPath();

		// Each action answers with the folder listing, where the new folder shows as a link.
		assertTrue(act("newfolder", d + "/New", "").text().contains(">New</a>"));
		assertTrue(new File(dir, "New").isDirectory());
		// For rename and copy, third_param is the full target path; the selected variants take
		// *-joined sources and a target folder.
		act("rename", d + "/b.txt", d + "/c.txt");
		assertEquals("B", read(new File(dir, "c.txt")));
		act("copy", d + "/a.txt", d + "/New/a.txt");
		act("copy", d + "/Docs", d + "/New/Docs");
		assertEquals("A", read(new File(dir, "New/a.txt")));
		assertEquals("D", read(new File(dir, "New/Docs/d.txt")));
		act("copyselected", d + "/c.txt*" + d + "/Docs", d + "/Sel");
		assertEquals("B", read(new File(dir, "Sel/c.txt")));
		assertEquals("D", read(new File(dir, "Sel/Docs/d.txt")));
		// move takes a target folder instead: a.txt lands at Moved/a.txt.
		act("move", d + "/New/a.txt", d + "/Moved");
		assertEquals("A", read(new File(dir, "Moved/a.txt")));
		assertFalse(new File(dir, "New/a.txt").exists());
		act("moveselected", d + "/Sel/c.txt*" + d + "/Sel/Docs", d + "/Moved");
		assertTrue(new File(dir, "Moved/Docs/d.txt").exists());
		assertEquals(0, new File(dir, "Sel").list().length);
		// zipall packs the listed paths into all.zip; unzipall restores them under Out, with
		// Docs/d.txt kept in its folder.
		act("zipall", d + "/a.txt*" + d + "/Docs", d + "/all.zip");
		act("unzipall", d + "/all.zip", d + "/Out");
		assertEquals("A", read(new File(dir, "Out/a.txt")));
		assertEquals("D", read(new File(dir, "Out/Docs/d.txt")));
		file("Tom & Jerry=1.txt", "T");
		act("copy", d + "/Tom & Jerry=1.txt", d + "/Out/Tom & Jerry=2.txt");
		assertEquals("T", read(new File(dir, "Out/Tom & Jerry=2.txt")));
		// A form without third_param is refused with 400, at a folder path and at the root alike.
		byte[] shortForm = ("action=download&data_file=" + d + "/a.txt").getBytes(StandardCharsets.UTF_8);
		assertEquals(400, send("POST", d, "application/x-www-form-urlencoded", shortForm).status);
		assertEquals(400, send("POST", "/", "application/x-www-form-urlencoded", shortForm).status);
		assertTrue(get(d).text().contains("Directory Total"));
		act("delete", d + "/Docs", "");
		assertFalse(new File(dir, "Docs").exists());
		// Its reply is the listing without the deleted paths.
		String page = act("deleteselected", d + "/a.txt*" + d + "/Out", "").text();
		assertFalse(new File(dir, "a.txt").exists());
		assertFalse(new File(dir, "Out").exists());
		assertFalse(page.contains(">a.txt</a>"));
	}

	@Test
	public void unzipKeepsEntriesInsideTheTargetFolder() throws Exception {
		// The only entry, ../escaped.txt, resolved against Out would point at dir/escaped.txt,
		// which must stay absent.
		File zip = new File(dir, "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write("x".getBytes(StandardCharsets.UTF_8));
		}
		act("unzipall", zip.getPath(), dir + "/Out");
		assertFalse(new File(dir, "escaped.txt").exists());
	}

	@Test
	public void uploadsStoreFilesUnderTheirNames() throws Exception {
		assertEquals("OK", upload(dir.getPath(), "Album%2Fsong.txt", "one").text());
		assertEquals("one", read(new File(dir, "Album/song.txt")));
		// A second upload under the same name is stored as song(1).txt, not over the first.
		upload(dir.getPath(), "Album%2Fsong.txt", "two");
		assertEquals("two", read(new File(dir, "Album/song(1).txt")));

		assertEquals("OK", upload(dir.getPath() + "?browser=legacy", "legacy.txt", "old").text());
		assertEquals("old", read(new File(dir, "legacy.txt")));

		// ..%2Fescaped.txt would climb out of Album to dir/escaped.txt; it is refused with 403 and
		// writes nothing.
		assertEquals(403, upload(dir + "/Album", "..%2Fescaped.txt", "x").status);
		assertFalse(new File(dir, "escaped.txt").exists());
		// A legacy upload into a missing folder makes send fail with an IOException instead of
		// returning a status.
		assertThrows(IOException.class, () -> upload(dir + "/Missing?browser=legacy", "lost.txt", "x"));
	}

	@Test
	public void passwordGuardsPagesUntilLoginAndAfterAChange() throws Exception {
		File notes = file("notes.txt", "hello");
		// This script is served before login, so the password page can load it.
		File script = new File(storage, ".wifidroid/js/login.js");
		script.getParentFile().mkdirs();
		Files.write(script.toPath(), "js".getBytes(StandardCharsets.UTF_8));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Password", "secret").commit();

		Reply guarded = get(dir.getPath());
		assertEquals(303, guarded.status);
		assertEquals("/validate", guarded.location);
		assertTrue(get("/validate").text().contains("Please enter password to continue"));
		assertEquals("js", get(script.getPath()).text());
		// A cookie that no login handed out opens nothing and changes nothing.
		String forged = "wifidroid=forged1";
		// Every guarded kind of page, media, search and thumbnails included, must redirect a
		// made-up cookie.
		for (String page : new String[] { dir.getPath(), notes.getPath(), "/Music", "/Videos", "/Photos",
				"/Documents", "/search?file=notes", "/thumbnails?q=" + notes }) {
			assertEquals(page, 303, get(page, "Cookie", forged).status);
		}
		assertEquals(302, get("/", "Cookie", "x=abcd").status);
		// Actions posted with the made-up cookie, to the folder or to the root, must leave nothing
		// behind.
		act("newfolder", dir + "/Forged", "", "Cookie", forged);
		actOn("/", "copy", notes.getPath(), dir + "/copied.txt", "Cookie", forged);
		assertFalse(new File(dir, "Forged").exists());
		assertFalse(new File(dir, "copied.txt").exists());
		// Without a login cookie, the root's download must not return the file's contents.
		assertNotEquals("hello", actOn("/", "download", notes.getPath(), "", "Referer", "http://127.0.0.1/").text());
		byte[] wrong = "password=nope".getBytes(StandardCharsets.UTF_8);
		assertEquals("Invalid Password", send("POST", "/login.wfd", "application/x-www-form-urlencoded", wrong).text());
		byte[] right = "password=secret".getBytes(StandardCharsets.UTF_8);
		Reply login = send("POST", "/login.wfd", "application/x-www-form-urlencoded", right);
		assertEquals("Success", login.text());
		String cookie = login.cookie.split(";")[0];
		assertEquals(200, get(dir.getPath(), "Cookie", cookie).status);
		assertEquals(200, get("/Music", "Cookie", cookie).status);
		assertEquals("hello", get(notes.getPath(), "Cookie", cookie).text());
		// A login request without a password does not pass on the last one's.
		assertEquals("Invalid Password", send("GET", "/login.wfd", null, null).text());

		// Changing the Password preference turns the earlier cookie away again.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Password", "other").commit();
		assertEquals(303, get(dir.getPath(), "Cookie", cookie).status);
	}

	@Test
	public void mediaPagesListWhatStorageHolds() throws Exception {
		file("Album/song.mp3", "mp3");
		file("Album/cover.jpg", "jpg");
		file("clip.mp4", "mp4");
		file("report.pdf", "pdf");

		String music = get("/Music").text();
		// The song is named by its title without extension, and its poster is cover.jpg from the
		// same folder.
		assertTrue(music.contains("class=\"song\" name=\"song\" poster=\"" + dir + "/Album/cover.jpg\""));
		assertTrue(music.contains("id=\"jquery_jplayer_1\""));
		String videos = get("/Videos").text();
		assertTrue(videos.contains("class=\"video\" name=\"clip\""));
		assertTrue(videos.contains("jp-video"));
		assertTrue(get("/Photos").text().contains(">cover.jpg</a>"));
		assertTrue(get("/Documents").text().contains(">report.pdf</a>"));
	}

	@Test
	public void markupInNamesIsShownAsText() throws Exception {
		file("<b>bold.txt", "x");
		file("<i>Album/<b>song.mp3", "mp3");
		file("<u>pic.jpg", "jpg");

		// %3Ci%3EAlbum is the URL-encoded folder name <i>Album.
		String folder = get(dir.getPath()).text() + get(dir + "/%3Ci%3EAlbum").text() + get("/Music").text()
				+ get("/Photos").text();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ExtStorage", false).commit();
		String readOnly = browse(dir.getPath()).text();
		// No raw tag may appear on either page; names show < and > as &lt; and &gt;.
		for (String page : new String[] { folder, readOnly }) {
			for (String tag : new String[] { "<b>", "<i>", "<u>" }) {
				assertFalse(tag, page.contains(tag));
			}
		}
		assertTrue(folder.contains("&lt;b&gt;bold.txt</a>"));
		assertTrue(folder.contains("&lt;i&gt;Album</a>/"));
		assertTrue(folder.contains("&lt;b&gt;song.mp3</a>"));
		assertTrue(folder.contains("&lt;u&gt;pic.jpg</a>"));
		assertTrue(readOnly.contains("&lt;b&gt;bold.txt</a>"));
	}

	@Test
	public void thumbnailsAreScaledFromTheImage() throws Exception {
		File image = new File(dir, "red.png");
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(image)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The 40-pixel-wide source comes back 75 wide, so it is scaled to a fixed width, up as
		// well as down.
		Reply thumbnail = get("/thumbnails?q=" + image.getPath());
		assertEquals(200, thumbnail.status);
		Bitmap jpeg = BitmapFactory.decodeByteArray(thumbnail.body, 0, thumbnail.body.length);
		assertEquals(75, jpeg.getWidth());
		// Loose bounds leave room for compression shifting the red.
		int pixel = jpeg.getPixel(37, 37);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
	}

	@Test
	public void searchListsMatchingFilesAndFolders() throws Exception {
		file("Holiday/beach.jpg", "x");
		file("other.txt", "x");

		// The match ignores case, holi finding Holiday; folders show with Folder : and files with
		// Open File :.
		String page = get("/search?file=holi").text();
		assertTrue(page.contains("Folder : " + dir + "/Holiday"));
		assertFalse(page.contains("other.txt"));
		assertTrue(get("/search?file=beach").text().contains("Open File : " + dir + "/Holiday/beach.jpg"));
	}

	@Test
	public void missingFileIsNotFound() throws Exception {
		assertEquals(404, get(dir + "/missing.txt").status);
	}

	@Test
	public void httpsServesWithTheBundledKeyStore() throws Exception {
		// serve updates port, so the https URL below reaches the new server.
		server.closeServer();
		server = serve(true);
		file("secure.txt", "tls");
		// The client accepts any certificate and host name, so this checks only that TLS is
		// served, not who signed the certificate.
		SSLContext trustAll = SSLContext.getInstance("TLS");
		trustAll.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		// Both defaults are static and stay set for later HTTPS connections in this JVM.
		HttpsURLConnection.setDefaultSSLSocketFactory(trustAll.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
		assertEquals("tls", send(new URL("https://127.0.0.1:" + port + dir + "/secure.txt"), "GET", null, null).text());
	}
}
