/*
 * Checks, under Robolectric's shadow package manager, that the package listing keeps user
 * packages, drops those flagged system or updated-system, and keeps the 100 newest. It also checks
 * that the string built from a key list, read into a fresh object, answers true for every key and
 * stays within a false-positive bound. Once that string is damaged, it must answer false for every
 * key.
 */
package com.startapp.simple.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void install(String name, int flags, long installTime) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.firstInstallTime = installTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		// Registers the package with the shadow package manager, so the code under test sees it as
		// installed with the given flags and first-install time.
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@Test
	public void installedPackagesRoundTripThroughTheFingerprint() {
		install("org.example.maps", 0, 1);
		install("org.example.chat", 0, 2);
		install("android.system.core", ApplicationInfo.FLAG_SYSTEM, 3);
		install("android.system.updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 4);

		List names = com.startapp.simple.a.a.a.a_2.a(context);
		assertTrue(names.contains("org.example.maps"));
		assertTrue(names.contains("org.example.chat"));
		assertFalse(names.contains("android.system.core"));
		assertFalse(names.contains("android.system.updated"));

		String fingerprint = new c().a(names);
		assertNotNull(fingerprint);
		c loaded = new c();
		loaded.a(fingerprint);
		for (Object name : names) {
			assertTrue(loaded.b((String) name));
		}
		int falsePositives = 0;
		for (int i = 0; i < 10000; i++) {
			if (loaded.b("com.absent.app" + i)) {
				falsePositives++;
			}
		}
		assertTrue(falsePositives <= 347);

		// Two corruptions, dropping the first character and replacing every '0' with 'z'; each
		// must leave no key reported present.
		for (String broken : new String[] { fingerprint.substring(1), fingerprint.replace('0', 'z') }) {
			c rejected = new c();
			rejected.a(broken);
			for (Object name : names) {
				assertFalse(rejected.b((String) name));
			}
		}
	}

	@Test
	public void aFullFilterKeepsItsFalsePositiveBound() {
		List<String> keys = new java.util.ArrayList<String>();
		for (int i = 0; i < 500; i++) {
			keys.add("com.present.app" + i);
		}
		c loaded = new c();
		loaded.a(new c().a(keys, 500, 0.01));
		int falsePositives = 0;
		for (int i = 0; i < 20000; i++) {
			if (loaded.b("com.absent.app" + i)) {
				falsePositives++;
			}
		}
		assertTrue(keys.stream().allMatch(loaded::b));
		// Allows 300 of 20,000, half again the requested 0.01 rate, for 500 keys in a filter sized
		// for 500.
		assertTrue("false positives: " + falsePositives, falsePositives < 20000 * 0.015);
	}

	@Test
	public void moreThanAHundredPackagesKeepTheNewest() {
		for (int i = 0; i < 105; i++) {
			install("org.example.app" + i, 0, 1000 + i);
		}
		List names = com.startapp.simple.a.a.a.a_2.a(context);
		assertEquals(100, names.size());
		// Install times 1000 to 1104 make app104 the newest, so it comes first, and app0, the
		// oldest, falls outside the 100 kept.
		assertEquals("org.example.app104", names.get(0));
		assertFalse(names.contains("org.example.app0"));
	}
}
