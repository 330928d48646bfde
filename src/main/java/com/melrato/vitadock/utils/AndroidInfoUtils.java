package com.melrato.vitadock.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Device identifiers that SyncRegisterAppActivity hashes into the device id sent to the server.
 */
public final class AndroidInfoUtils {

	private AndroidInfoUtils() {
	}

	/**
	 * Settings.Secure.ANDROID_ID; may be null on some devices.
	 */
	public static String getDeviceId(Context aCtx) {
		// The value is returned as the platform gives it, with no fallback.
		return Settings.Secure.getString(aCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * MAC address of the Wi-Fi adapter as WifiManager reports it (a fixed placeholder on Android 6
	 * and later). Needs ACCESS_WIFI_STATE.
	 */
	public static String getWifiMacAddress(Context aCtx) {
		// The application context is used, so the service is not tied to an activity.
		WifiManager wifiManager = (WifiManager) aCtx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Returns whatever address the current connection info holds.
		return wifiManager.getConnectionInfo().getMacAddress();
	}
}
