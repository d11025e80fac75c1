/*
 * Passes debug and info messages straight to Android's Log, with the tag and text unchanged.
 */
package com.tutk.Logger;

import android.util.Log;

/**
 * 摄像头模块的日志
 */
public class Glog {

    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }
}
