/*
 * Base receiver for Wi-Fi scan-result broadcasts that subclasses complete; a flag makes repeated
 * register or unRegister calls do nothing after the first.
 */
package com.garvotro.lib.location.wifiScan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

public abstract class WifiScanResultReceiver extends BroadcastReceiver {

    private boolean mIsRegisted = false;
    protected Context mContext;

    public WifiScanResultReceiver(Context context) {
        mContext = context;
    }

    public void register() {

        if (!mIsRegisted) {
            IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mContext.registerReceiver(this, intentFilter);
            mIsRegisted = true;
        }
    }

    public void unRegister() {

        if (mIsRegisted) {
            // The flag is cleared before unregistering, so it reads unregistered even if
            // unregisterReceiver throws.
            mIsRegisted = false;
            mContext.unregisterReceiver(this);
        }
    }

}
