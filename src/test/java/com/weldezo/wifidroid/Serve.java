/*
 * Keeps the app serving outside a test: it mounts the storage named by -Dstorage, launches
 * WifiDroidActivity, waits for the web files to be deployed and switches sharing on. It then loops
 * forever, acting as the system that runs the services the app asks for. Each turn idles the main
 * looper, destroys the running WebServerService when a stop was recorded, and builds a new one
 * when a start was recorded, printing the address.
 */
package com.weldezo.wifidroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start command: runs the app in Robolectric with the folder named by -Dstorage as its
 * external storage, and keeps it serving until stopped. Not a test (surefire runs it only when
 * named with -Dtest=Serve).
 */
@RunWith(RobolectricTestRunner.class)
public class Serve {

	@Test
	public void serve() throws Exception {
		// The host's part: the storage, the media database and running the services the app starts.
		File storage = Host.mountStorage(new File(System.getProperty("storage", "target/sdcard")).getAbsoluteFile());

		WifiDroidActivity activity = Robolectric.buildActivity(WifiDroidActivity.class).setup().get();
		File deployed = new File(storage, ".wifidroid/js/wdjs.js");
		// Spins until deployment writes wdjs.js, since nothing creates the file beforehand here.
		while (!deployed.exists()) {
			idle();
		}
		idle();
		// Native graphics are first used here, on the main thread: server threads that decode
		// thumbnails at once as their first use abort Robolectric's native runtime.
		BitmapFactory.decodeFile(new File(storage, ".wifidroid/icons/image_icon.png").getPath());
		activity.toggleButton.performClick();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows only when the click did not start sharing directly, so this covers both
		// cases.
		if (choices != null && choices.isShowing()) {
			shadowOf(choices).clickOnItem(2); // Ignore and Start Service
		}
		ServiceController<WebServerService> service = null;
		while (true) {
			idle();
			ShadowApplication host = shadowOf(activity.getApplication());
			Intent stopped = host.getNextStoppedService();
			// Stops are checked before starts, so a restart recorded in one turn tears down the
			// old service before the new one is created; a stop with no service running is
			// consumed and ignored.
			if (stopped != null && service != null) {
				service.destroy();
				service = null;
				System.out.println("WifiDroid stopped sharing");
			}
			Intent started = host.getNextStartedService();
			// A start recorded while a service runs is consumed and dropped, so at most one
			// service exists at a time.
			if (started != null && service == null) {
				service = Robolectric.buildService(WebServerService.class, started).create();
				String url = String.valueOf(((TextView) activity.findViewById(R.id.ip_add)).getText());
				System.out.println("WifiDroid serving " + storage + " at " + url
						+ " (on this machine: " + WifiDroidActivity.getProtocol() + "localhost:"
						+ service.get().getPort() + "/)");
			}
		}
	}

	private static void idle() throws InterruptedException {
		// idleFor advances the looper clock 100 ms and runs the tasks due in that time; the real
		// sleep lets server threads progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(100);
	}
}
