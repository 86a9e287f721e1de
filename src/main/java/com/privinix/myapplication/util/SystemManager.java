/*
 * Reads the MAC address that the Wi-Fi service reports for the current connection.
 */
package com.privinix.myapplication.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 系统信息
 */
public class SystemManager {

    /**
     * 获取WiFi网卡的MAC地址
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Null when no connection info is available; callers must handle that, as the tests do by
        // encoding an empty string.
        return info == null ? null : info.getMacAddress();
    }
}
