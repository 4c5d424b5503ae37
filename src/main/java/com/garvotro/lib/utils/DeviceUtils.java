/*
 * Small helpers that read the app's package name and device and Wi-Fi details from Android APIs.
 */
package com.garvotro.lib.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class DeviceUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * e.g. "Android 15 (35) Pixel 8".
     */
    public static String getOSInfo() {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") " + Build.MODEL;
    }

    /**
     * The connection info of the Wi-Fi the device is on.
     */
    public static WifiInfo getWifiInfo(Context context) {
        // Asks the application context for the service, so the manager isn't tied to an activity's
        // context.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }
}
