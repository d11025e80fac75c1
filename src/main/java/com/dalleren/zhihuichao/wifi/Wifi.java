/*
 * Turns a scanned access point into a saved network: the cipher type comes from the scan's
 * capabilities string, and a configuration is built from SSID, password and that type, tied to the
 * scanned BSSID, added and enabled.
 */
package com.dalleren.zhihuichao.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.dalleren.zhihuichao.util.LogUtil;
import com.dalleren.zhihuichao.util.WifiConnectManager;

/**
 * 连接扫描到的热点
 */
public class Wifi {

    /**
     * 为热点新建网络配置并连接，成功交给系统连接时返回 true（numOpenNetworksKept 只记入日志）。
     */
    public static boolean connectToNewNetwork(Context context, WifiManager wifiManager, ScanResult scanResult,
                                              String password, int numOpenNetworksKept) {
        WifiConnectManager.WifiCipherType type = WifiConnectManager.cipherType(scanResult.capabilities);
        WifiConfiguration config = WifiConnectManager.getInstance().createWifiInfo(scanResult.SSID, password, type);
        if (config == null) {
            return false;
        }
        // Setting the BSSID ties the configuration to the exact access point that was scanned.
        config.BSSID = scanResult.BSSID;
        int networkId = wifiManager.addNetwork(config);
        LogUtil.i("Wifi/connectToNewNetwork-->" + scanResult.SSID + "/" + networkId + "/" + numOpenNetworksKept);
        // addNetwork returns -1 on failure, so enabling is tried only for a valid id; passing true
        // to enableNetwork disables the other networks.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}
