package com.weldezo.wifidroid;

import android.os.Environment;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part in a test: the phone's external storage, mounted at one folder for the whole
 * run (the app keeps its path in static fields).
 */
class Host {
	static final File STORAGE = new File("target/sdcard").getAbsoluteFile();

	static File mountStorage() {
		STORAGE.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		return STORAGE;
	}
}
