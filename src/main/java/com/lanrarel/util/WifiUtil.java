/*
 * Reads the SSID of the current Wi-Fi connection from WifiManager.
 */
package com.lanrarel.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {

    /**
     * SSID of the current Wi-Fi as WifiManager reports it: quoted, or "<unknown ssid>" / "0x"
     * when not connected.
     */
    public static String getConnectWifiName(Context context) {
        // Getting WifiManager from the application context keeps the system service from holding
        // on to an activity context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // A missing service, connection info or SSID gives the same "<unknown ssid>" text, so
        // callers test for one value.
        if (info == null || info.getSSID() == null) {
            return "<unknown ssid>";
        }
        return info.getSSID();
    }
}
