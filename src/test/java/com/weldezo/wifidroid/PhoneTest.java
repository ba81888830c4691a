/*
 * Drives WifiDroidActivity, WebServerService, PreferencesPanel and the about, license, credit and
 * top-apps screens under Robolectric. Each test starts from host(), which mounts the storage,
 * leaves Port as the only preference, picks a free port and turns Wi-Fi off. Helpers wrap the
 * shared steps: launch builds and resumes a fresh activity, dialog and press act on the latest
 * alert dialog, and idle runs queued main-thread work. The tests check screens, started and
 * stopped services and preference rules through Robolectric's shadows.
 */
package com.weldezo.wifidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The phone's screens and controls, through the app's own classes as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
	private Application app;
	private SharedPreferences prefs;
	private File storage;
	/**
	 * Kept as a string because it is written to the Port preference and built into the expected
	 * URLs.
	 */
	private String port;

	@Before
	public void host() throws Exception {
		app = RuntimeEnvironment.getApplication();
		storage = Host.mountStorage();
		// Every test starts with an empty wdjs.js; only firstLaunchDeploysTheWebFiles deletes the
		// folder and then expects the script to have content.
		new File(storage, ".wifidroid/js").mkdirs();
		new File(storage, ".wifidroid/js/wdjs.js").createNewFile();
		// A fresh free port for each test, so a server left from an earlier test does not collide
		// with it.
		port = String.valueOf(Host.freePort());
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Clearing first means Port is the only stored preference when a test begins.
		prefs.edit().clear().putString("Port", port).commit();
		// Off by default; wifiWithoutAddressOpensWifiSettings turns it on to reach the
		// invalid-address dialog.
		wifi().setWifiEnabled(false);
	}

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	private static void idle() {
		// Runs every task queued on the main looper that is due now, so posted dialog and UI work
		// finishes before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<WifiDroidActivity> launch() {
		// setup drives create, start and resume and makes the activity visible, so dialogs shown
		// during launch are already up on return.
		return Robolectric.buildActivity(WifiDroidActivity.class).setup();
	}

	private static AlertDialog dialog() {
		// Returns the most recent alert dialog from any activity, which is why tests read it right
		// after the step that opens it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(Dialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	private static void press(int button) {
		// Idling after the click lets the work posted by the button run.
		dialog().getButton(button).performClick();
		idle();
	}

	/** Switches sharing on through the connection dialog, as there is no wlan address here. */
	private WifiDroidActivity share(ActivityController<WifiDroidActivity> controller) {
		WifiDroidActivity activity = controller.get();
		activity.toggleButton.performClick();
		// Item 2 starts the service without a connection; items 0 and 1 enable Wi-Fi or the
		// hotspot, as connectionChoicesEnableWifiOrHotspot shows.
		shadowOf(dialog()).clickOnItem(2);
		idle();
		return activity;
	}

	private static String text(WifiDroidActivity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	@Test
	public void firstLaunchDeploysTheWebFiles() throws Exception {
		FileUtils.deleteDirectory(new File(storage, ".wifidroid"));
		WifiDroidActivity activity = launch().get();
		File script = new File(storage, ".wifidroid/js/wdjs.js");
		// Waits up to 400 rounds of 25 ms, about 10 seconds, until the loading dialog closes; it
		// sleeps so background work can progress and idles so that work's main-thread callbacks
		// run.
		for (int i = 0; i < 400 && activity.loadingDialog.isShowing(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(script.length() > 0);
		assertTrue(new File(storage, ".wifidroid/js/jquery.js").exists());
		assertTrue(new File(storage, ".wifidroid/icons/image_icon.png").exists());
		assertFalse(activity.loadingDialog.isShowing());
	}

	@Test
	public void unmountedStorageOffersToExit() {
		ShadowEnvironment.setExternalStorageState("removed");
		WifiDroidActivity activity = launch().get();
		assertEquals("SD Card not available", title(dialog()));
		// Positive finishes the activity; the second launch then checks that negative only moves
		// the task to the back.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		WifiDroidActivity other = launch().get();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(other).isTaskMovedToBack());
		assertFalse(other.isFinishing());
	}

	@Test
	public void busyPortOpensThePreferences() throws Exception {
		// Holding the configured port makes the app find it in use at launch; try-with-resources
		// frees the port afterwards.
		try (ServerSocket busy = new ServerSocket(Integer.parseInt(port))) {
			WifiDroidActivity activity = launch().get();
			assertEquals("Port " + port + " is in use", title(dialog()));
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(PreferencesPanel.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void wifiWithoutAddressOpensWifiSettings() {
		// With Wi-Fi on but no address assigned, launch shows the invalid-address dialog, and its
		// positive button opens the system Wi-Fi settings.
		wifi().setWifiEnabled(true);
		WifiDroidActivity activity = launch().get();
		assertEquals("Ip address invalid", title(dialog()));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void switchStartsAndStopsSharing() {
		WifiDroidActivity activity = share(launch());
		assertTrue(activity.toggleButton.isChecked());
		// Sharing starts WebServerService through the application, so the shadow application
		// records the intent instead of running the service.
		assertEquals(WebServerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(text(activity, R.id.TextView).startsWith("Connected to :"));
		assertEquals("http://0.0.0.0:" + port, text(activity, R.id.ip_add));

		// A second click stops the same service and empties both text views.
		activity.toggleButton.performClick();
		assertFalse(activity.toggleButton.isChecked());
		assertEquals(WebServerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("", text(activity, R.id.TextView));
		assertEquals("", text(activity, R.id.ip_add));
	}

	@Test
	public void sslSharingShowsHttpsOn8443() {
		// Both values are set before launch, so the shown URL uses https and port 8443.
		prefs.edit().putBoolean("SSL", true).putString("Port", "8443").commit();
		WifiDroidActivity activity = share(launch());
		assertEquals("https://0.0.0.0:8443", text(activity, R.id.ip_add));
	}

	@Test
	public void connectionChoicesEnableWifiOrHotspot() throws Exception {
		WifiDroidActivity activity = launch().get();
		// Without a connection, the click leaves the toggle off and opens the connection dialog
		// instead.
		activity.toggleButton.performClick();
		assertFalse(activity.toggleButton.isChecked());
		assertEquals("WiFi Connection/HotSpot Required", title(dialog()));
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(activity.progressDialog.isShowing());
		// Up to 400 rounds of 50 ms, about 20 seconds, for the attempt to give up; with Wi-Fi on
		// but no address, it ends with the could-not-connect toast.
		for (int i = 0; i < 400 && activity.progressDialog.isShowing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(wifi().isWifiEnabled());
		assertEquals("Could not connect.Try again.", ShadowToast.getTextOfLatestToast());

		activity.toggleButton.performClick();
		// Item 1 creates networkHelper and turns Wi-Fi off before the progress dialog waits again.
		shadowOf(dialog()).clickOnItem(1);
		assertNotNull(activity.networkHelper);
		assertFalse(wifi().isWifiEnabled());
		assertTrue(activity.progressDialog.isShowing());
		for (int i = 0; i < 400 && activity.progressDialog.isShowing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertFalse(activity.progressDialog.isShowing());
	}

	@Test
	public void serviceServesAndItsStopButtonEndsSharing() throws Exception {
		WifiDroidActivity activity = share(launch());
		// Builds the service from the intent the activity started, since the shadow application
		// only records that intent; create must start the server, because the request below
		// expects a 200 answer.
		ServiceController<WebServerService> service = Robolectric.buildService(WebServerService.class,
				shadowOf(app).getNextStartedService()).create();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/validate")
				.openConnection();
		assertEquals(200, connection.getResponseCode());

		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		// Applies the notification's RemoteViews to a throwaway FrameLayout so the texts it shows
		// can be read.
		View view = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("http://0.0.0.0:" + port,
				((TextView) view.findViewById(R.id.notification_text)).getText().toString());
		assertEquals("Stop", ((TextView) view.findViewById(R.id.btnStop)).getText().toString());
		// The host delivers the Stop button's broadcast to the receiver with the context that
		// registered it, as Android does (Robolectric would hand it the activity's base context).
		Intent stop = shadowOf(PendingIntent.getBroadcast(app, 1, new Intent("STOP_SERVICE"),
				PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.intentFilter.hasAction(stop.getAction())) {
				receiver.broadcastReceiver.onReceive(activity, stop);
			}
		}
		// Delivering Stop unchecks the toggle and stops the service; destroying the controller
		// frees the port for the ServerSocket below.
		assertFalse(activity.toggleButton.isChecked());
		assertNotNull(shadowOf(app).getNextStoppedService());
		service.destroy();

		// A server that cannot start advertises no address.
		try (ServerSocket busy = new ServerSocket(Integer.parseInt(port))) {
			// With the port taken, create must leave no foreground notification and the service
			// must stop itself.
			WebServerService failed = Robolectric.buildService(WebServerService.class).create().get();
			assertNull(shadowOf(failed).getLastForegroundNotification());
			assertTrue(shadowOf(failed).isStoppedBySelf());
		}
	}

	@Test
	public void portAndSslChangesFollowTheRules() {
		WifiDroidActivity activity = launch().get();
		// Port 80 is refused when committed: it is written back as 8080 and a toast names the
		// rejected value.
		prefs.edit().putString("Port", "80").commit();
		assertEquals("8080", prefs.getString("Port", ""));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid Port\"80\""));

		// 8443 is refused while SSL is off, so the port stays 8080.
		prefs.edit().putString("Port", "8443").commit();
		assertEquals("8080", prefs.getString("Port", ""));
		assertEquals("Port reserved for https", ShadowToast.getTextOfLatestToast());

		prefs.edit().putBoolean("SSL", true).commit();
		assertEquals("8443", prefs.getString("Port", ""));

		// A second activity starts sharing, and clearing the recorded starts lets the later
		// assertion see only the restart.
		share(Robolectric.buildActivity(WifiDroidActivity.class).setup());
		shadowOf(app).clearStartedServices();
		// Turning SSL off while sharing moves the port back to 8080 and starts the service again.
		prefs.edit().putBoolean("SSL", false).commit();
		assertEquals("8080", prefs.getString("Port", ""));
		assertNotNull(shadowOf(app).getNextStartedService());
		// The first activity stays open through all these changes.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aRejectedPortLeavesTheSavedOneInForce() {
		share(launch());
		// The rejected port is written back as 8080, the value already in force, so the Vibrate
		// change afterwards starts no service.
		prefs.edit().putString("Port", "80").commit();
		assertEquals("8080", prefs.getString("Port", ""));
		shadowOf(app).clearStartedServices();
		prefs.edit().putBoolean("Vibrate", false).commit();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void preferencesPanelHoldsTheSettings() {
		PreferencesPanel panel = Robolectric.buildActivity(PreferencesPanel.class).setup().get();
		// Each key must resolve to a Preference in the panel's hierarchy.
		for (String key : new String[] { "Port", "Password", "SSL", "Sound", "Vibrate", "ExtStorage" }) {
			assertNotNull(key, panel.findPreference(key));
		}
	}

	@Test
	public void aboutShowsVersionPagesAndHelp() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ListView list = about.getListView();
		// Clicks the first four rows in order; started activities queue in that order, so credits
		// come out before licenses.
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			list.performItemClick(row, i, i);
			idle();
		}
		assertEquals(CreditActivity.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertEquals(LicenseActivity.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To be implemented"));
		// The latest alert dialog is the version box that one of the rows opened.
		assertEquals("Version1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		LicenseActivity licenses = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		// The license and credit screens load bundled HTML from the app's assets into webView1.
		assertEquals("file:///android_asset/License.html",
				shadowOf((WebView) licenses.findViewById(R.id.webView1)).getLastLoadedUrl());
		CreditActivity credits = Robolectric.buildActivity(CreditActivity.class).setup().get();
		assertEquals("file:///android_asset/Credits.html",
				shadowOf((WebView) credits.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void menuSharesOffersAppsRatesAndTethers() {
		WifiDroidActivity activity = launch().get();
		// Menu items are passed straight to onOptionsItemSelected as RoboMenuItem, with no menu
		// inflated.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.weldezo.wifidroid"));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.apps));
		// The apps item is checked only through the log line it writes.
		assertTrue(ShadowLog.getLogsForTag("AppBrain").stream().anyMatch(log -> log.msg.equals("offer wall")));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
		// With activity checking off, the market intent is recorded as started even though nothing
		// resolves it.
		assertEquals("market://details?id=com.weldezo.wifidroid",
				shadowOf(activity).getNextStartedActivity().getDataString());
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.weldezo.wifidroid"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checking on, an intent that no activity resolves throws ActivityNotFoundException,
		// so rate falls back to the web page that the registered browser resolves.
		shadowOf(app).checkActivities(true);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
		// Turned off again so the tether intent below is recorded without needing a resolving
		// activity.
		shadowOf(app).checkActivities(false);

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.tether));
		assertEquals("com.android.settings.TetherSettings",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backKeepsServingWhileSharingElseFinishes() {
		WifiDroidActivity sharing = share(launch());
		sharing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(sharing).isTaskMovedToBack());
		assertFalse(sharing.isFinishing());
		assertTrue(sharing.toggleButton.isChecked());

		WifiDroidActivity idle = launch().get();
		idle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(idle.isFinishing());
	}

	@Test
	public void recreatingKeepsTheSharingScreen() {
		ActivityController<WifiDroidActivity> controller = launch();
		String status = text(share(controller), R.id.TextView);
		// recreate destroys and rebuilds the activity through the same controller, as a
		// configuration change would.
		WifiDroidActivity recreated = controller.recreate().get();
		assertTrue(recreated.toggleButton.isChecked());
		assertEquals(status, text(recreated, R.id.TextView));

		// Finished while sharing, the screen comes back sharing; once sharing stopped, it does not.
		recreated.finish();
		// Destroying the finished activity ends that instance; the next launch is a new one that
		// must still find sharing on.
		controller.pause().stop().destroy();
		ActivityController<WifiDroidActivity> relaunched = launch();
		assertTrue(relaunched.get().toggleButton.isChecked());
		// Stopping sharing before finishing makes the following launch start unchecked.
		relaunched.get().toggleButton.performClick();
		relaunched.get().finish();
		relaunched.pause().stop().destroy();
		assertFalse(launch().get().toggleButton.isChecked());
	}

	@Test
	public void topAppsLoadsItsWallAndEndsOnError() {
		TopApps apps = Robolectric.buildActivity(TopApps.class).setup().get();
		WebView view = apps.findViewById(R.id.adWebView);
		// Loading the wall's page also shows a dialog, which the error below must close.
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("show_app_wall"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TopApps.adShown = false;
		// Error code -2, with a description and a failing URL, goes straight to a new
		// AdWebViewClient for the activity; it must close the dialog and finish the activity.
		new AdWebViewClient(apps).onReceivedError(view, -2, "offline", "http://ad");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(apps.isFinishing());
	}
}
