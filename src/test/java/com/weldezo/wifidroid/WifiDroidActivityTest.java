/*
 * Launches the main activity under Robolectric and checks its toggle button, its WifiDroid title
 * and the six titled items of its options menu.
 */
package com.weldezo.wifidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.Menu;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class WifiDroidActivityTest {

	@Test
	public void launchShowsToggleTitleAndMenu() {
		Host.mountStorage();
		WifiDroidActivity activity = Robolectric.buildActivity(WifiDroidActivity.class).setup().get();

		assertNotNull((ToggleButton) activity.findViewById(R.id.toggleButton));
		assertEquals("WifiDroid", String.valueOf(activity.getTitle()));
		// onCreateOptionsMenu is called directly on a RoboMenu, since no options menu is opened
		// during the test.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(6, menu.size());
		for (int id : new int[] { R.id.pref, R.id.abt, R.id.share, R.id.apps, R.id.rate, R.id.tether }) {
			assertNotNull(menu.findItem(id).getTitle());
		}
	}
}
