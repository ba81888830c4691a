/*
 * Keeps the handler's stored password in step with the preferences, raising passwordChanged
 * whenever a preference change leaves a different Password value.
 */
package com.weldezo.wifidroid;

import android.content.SharedPreferences;

class BrowserPasswordChangeListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	final FileBrowserHandler handler;
	BrowserPasswordChangeListener(FileBrowserHandler mainUiHandler) {

		handler = mainUiHandler;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String keyChanged) {
		String newPassword = handler.preferences.getString("Password", "");
		// Runs for a change to any key, so only a differing value raises the flag; storedPassword
		// must be non-null, and the flag is never cleared here.
		if (!handler.storedPassword.equals(newPassword)) {
			handler.passwordChanged = true;
			handler.storedPassword = newPassword;
		}

	}
}
