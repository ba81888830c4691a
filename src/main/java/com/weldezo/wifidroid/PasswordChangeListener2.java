package com.weldezo.wifidroid;

import android.content.SharedPreferences;

class PasswordChangeListener2 implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	final FileBrowserHandler handler;
	PasswordChangeListener2(FileBrowserHandler mainUiHandler) {

		handler = mainUiHandler;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String keyChanged) {
		String newPasswrd = handler.preferences.getString("Password", "");
		if (!handler.password6.equals(newPasswrd)) {
			handler.passwordChanged = true;
			handler.password6 = newPasswrd;
		}

	}
}
