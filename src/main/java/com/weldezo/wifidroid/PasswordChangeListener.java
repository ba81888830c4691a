/*
 * Keeps the server's password in step with preferences: on any preference change it rereads
 * "Password" (default empty) and, only if that differs from the current value, stores it and sets
 * needsLogin.
 */
package com.weldezo.wifidroid;

import android.content.SharedPreferences;

class PasswordChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final FileServerHandler server;

    PasswordChangeListener(FileServerHandler server) {
        this.server = server;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        String password = this.server.prefs.getString("Password", "");
        if (!this.server.password.equals(password)) {
            this.server.needsLogin = true;
            FileServerHandler handler = this.server;
            handler.password = password;
        }

    }
}
