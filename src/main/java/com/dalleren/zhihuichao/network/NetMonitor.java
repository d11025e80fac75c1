/*
 * Holds one shared callback that only logs networks becoming available or being lost. init
 * registers it and destory removes it.
 */
package com.dalleren.zhihuichao.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import com.dalleren.zhihuichao.util.LogUtil;

/**
 * 网络状态监听，MainApplication启动时注册，退出时注销
 */
public class NetMonitor {

    private static final NetMonitor instance = new NetMonitor();

    private ConnectivityManager connectivityManager;

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            LogUtil.i("NetMonitor/onAvailable-->" + network);
        }

        @Override
        public void onLost(Network network) {
            LogUtil.i("NetMonitor/onLost-->" + network);
        }
    };

    private NetMonitor() {
    }

    public static NetMonitor getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Removes any earlier registration first, so calling init twice never registers the same
        // callback twice.
        destory();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service is missing, nothing is registered and destory stays a no-op.
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
        }
    }

    public void destory() {
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(callback);
            // Cleared so that a second destory does nothing.
            connectivityManager = null;
        }
    }
}
