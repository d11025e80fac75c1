/*
 * Obtains the system WifiManager from the application context, so it is not tied to the caller's
 * Activity.
 */
package com.dalleren.zhihuichao.camera;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 手机WiFi的管理：摄像头配网时用
 */
public class WifiAdmin {

    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
