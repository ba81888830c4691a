/*
 * Shows the settings screen built from R.xml.preferences, which PhoneTest expects to hold Port,
 * Password, SSL, Sound, Vibrate and ExtStorage.
 */
package com.weldezo.wifidroid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesPanel extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
