/*
 * Wraps the platform WifiManager in one shared instance for reading the current connection,
 * finding saved and scanned networks by name, and building a WifiConfiguration for a chosen
 * security type. Everything goes through the wifiManager field, which stays null until
 * initWifiManager is called; any other method called before then throws NullPointerException.
 * getCipherType's result can be passed straight to createWifiInfo, which returns null for
 * WIFICIPHER_INVALID.
 */
package com.dalleren.zhihuichao.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * WiFi连接管理（单例）：当前连接的信息、已保存的网络、按加密方式生成网络配置。使用前先 initWifiManager。
 */
public class WifiConnectManager {

    /** 加密方式：WEP、WPA/WPA2、无密码 */
    public enum WifiCipherType {
        /**
         * WIFICIPHER_INVALID marks a network that was not found in the scan results;
         * createWifiInfo rejects it.
         */
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    /**
     * Created eagerly, so every caller shares one wifiManager reference.
     */
    private static final WifiConnectManager instance = new WifiConnectManager();
    private WifiManager wifiManager;

    private WifiConnectManager() {
    }

    public static WifiConnectManager getInstance() {
        return instance;
    }

    public void initWifiManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /** 打开WiFi */
    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /** 当前连接的WiFi名（去掉引号） */
    public String getSSID() {
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // The connected SSID comes wrapped in double quotes, which are removed so the name matches
        // scan results.
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    public String getIpAddress() {
        return NetworkUtil.intToIp(wifiManager.getConnectionInfo().getIpAddress());
    }

    public String getGateway() {
        return NetworkUtil.intToIp(wifiManager.getDhcpInfo().gateway);
    }

    public String getMacAddress() {
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /** 已保存的同名网络，没有则为 null */
    public WifiConfiguration isExsits(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved configurations store the name inside quotes, so the plain ssid is quoted
                // before comparing.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    /** 扫描结果中同名热点的加密方式，找不到为 WIFICIPHER_INVALID */
    public WifiCipherType getCipherType(String ssid) {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Scan results hold the bare name; the first matching access point decides, even
                // if others with that name use other security.
                if (ssid.equals(result.SSID)) {
                    return cipherType(result.capabilities);
                }
            }
        }
        return WifiCipherType.WIFICIPHER_INVALID;
    }

    /** 按热点的 capabilities 判断加密方式 */
    public static WifiCipherType cipherType(String capabilities) {
        // WEP is tested first; a capabilities string mentioning PSK or EAP counts as WPA, and
        // anything else, including an empty string, counts as open.
        if (capabilities.contains("WEP")) {
            return WifiCipherType.WIFICIPHER_WEP;
        } else if (capabilities.contains("PSK") || capabilities.contains("EAP")) {
            return WifiCipherType.WIFICIPHER_WPA;
        }
        return WifiCipherType.WIFICIPHER_NOPASS;
    }

    /** 生成网络配置，加密方式无效时为 null */
    public WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        // The platform expects a text SSID inside double quotes here.
        config.SSID = "\"" + ssid + "\"";
        switch (type) {
            case WIFICIPHER_NOPASS:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WIFICIPHER_WEP:
                // Key slot 0 holds the key and is chosen for sending; the quotes mark the key as
                // text rather than hex.
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case WIFICIPHER_WPA:
                // In quotes, the key is read as an ASCII passphrase rather than a hex key.
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            default:
                // WIFICIPHER_INVALID gets no configuration.
                return null;
        }
        return config;
    }
}
