/*
 * mountStorage does all the setup in one call, for the default folder or a given one, and returns
 * that folder. registerFigures converts real byte counts into StatFs blocks. freePort asks the
 * system for an unused port.
 */
package com.weldezo.wifidroid;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.android.providers.media.MediaProvider;

/**
 * The host's part of the phone, for the tests and the start command: external storage mounted at
 * one folder (the app keeps its path in static fields, so a test run uses one), with its and the data
 * folder's real file-system figures for StatFs, the media database and the battery's sticky
 * broadcast; and a free local port.
 */
class Host {
	/**
	 * getAbsoluteFile resolves the relative path against the working directory once, when the
	 * class initialises.
	 */
	static final File STORAGE = new File("target/sdcard").getAbsoluteFile();

	static File mountStorage() {
		return mountStorage(STORAGE);
	}

	static File mountStorage(File storage) {
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		registerFigures(storage, storage);
		// The data directory is answered with the figures of the app's own data folder, which
		// exists on the host.
		registerFigures(Environment.getDataDirectory(), RuntimeEnvironment.getApplication().getDataDir());
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// The broadcast is sticky, so a receiver registered later for ACTION_BATTERY_CHANGED still
		// gets level 100 of 100 at once.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
		return storage;
	}

	/** StatFs answers for a path with the real figures of the file system that holds the folder. */
	private static void registerFigures(File path, File folder) {
		// Byte counts are divided into ShadowStatFs blocks and passed as total, free and
		// available, in that order.
		ShadowStatFs.registerStats(path, (int) (folder.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
				(int) (folder.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (folder.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
	}

	/** A local port nothing listens on now. */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			// The socket closes on return, so the port is free at that moment but not held for the
			// caller.
			return socket.getLocalPort();
		}
	}
}
