/*
 * Switches the device's Wi-Fi hotspot through a WifiManager obtained once from the given context.
 */
package com.weldezo.wifidroid;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

public class WifiApManager {

	private final WifiManager wifiManager;

	public WifiApManager(Context context) {
		wifiManager = (WifiManager) context .getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 *Turns the access point on or off through the hidden setWifiApEnabled method of WifiManager.
	 *When the access point is to be turned on, wifi is turned off first.
	 * 
	 * @param wifiConfig : Represents an accesspoint configuration.
	 * @param enabled : whether the access point is to be turned on.
	 * @return A boolean if the access point has been switched or not.
	 */
	public boolean setApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		try {
			if(enabled)
				wifiManager.setWifiEnabled(false);
			// The method is looked up by reflection on each call, so where it does not exist
			// getMethod throws and the catch returns false.
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			return ((Boolean) method.invoke(wifiManager, wifiConfig,enabled)).booleanValue();
		} catch (Exception e) {
			// Every failure, including a null result from invoke, is logged and reported as false.
			// Disabling the access point does not turn wifi back on.
			Log.e(this.getClass().toString(), "", e);
			return false;
		}
	}
}
