/*
 * Callbacks that WifiScanThread fires when a Wi-Fi collection run starts and ends.
 */
package com.garvotro.lib.location.interfaces;

public interface WifiScanCollectionListener {
    void onCollectWifiStart();

    void onCollectWifiEnd();
}
