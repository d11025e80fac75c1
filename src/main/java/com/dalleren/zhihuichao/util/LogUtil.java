/*
 * Thin wrapper around the Logger library that filters calls against a fixed level. Each method
 * logs only when LEVEL is at or below that method's constant. With LEVEL at 1 (VERBOSE) every call
 * passes, and setting it to NOTHING (6) silences all of them. The tag arguments are accepted but
 * never forwarded, so Logger's own setup decides the tag.
 */
package com.dalleren.zhihuichao.util;

import com.orhanobut.logger.Logger;

public class LogUtil {
    private static final String TAG = "zhc";

    public static final int DEBUG = 2;

    public static final int ERROR = 5;

    public static final int INFO = 3;

    public static final int LEVEL = 1;

    public static final int VERBOSE = 1;

    public static final int WARN = 4;

    public static final int NOTHING = 6;

    public static void d(String text) {
        if (LEVEL <= DEBUG) {
            Logger.d(text);
        }
    }

    public static void e(String text) {
        if (LEVEL <= ERROR) {
            Logger.e(text);
        }
    }

    public static void i(String text) {
        if (LEVEL <= INFO) {
            Logger.d(text);
        }
    }

    public static void v(String text) {
        if (LEVEL <= VERBOSE) {
            Logger.v(text);
        }
    }

    public static void w(String tag, String msg) { // 警告信息
        if (LEVEL <= WARN) {
            Logger.w(msg);
        }
    }

    /**
     * Passes the object to Logger.d(Object) without converting it to a string first.
     */
    public static void d(Object content) {
        if (LEVEL <= DEBUG) {
            Logger.d(content);
        }
    }

    public static void e(String tag, String msg) { // 错误信息
        if (LEVEL <= ERROR) {
            Logger.e(msg);
        }
    }

    public static void i(String tag, String msg) { // 信息
        if (LEVEL <= INFO) {
            Logger.i(msg);
        }
    }

    public static void v(String tag, String msg) {
        if (LEVEL <= VERBOSE) {
            Logger.v(msg);
        }
    }

    public static void d(String tag, String msg) { // 调试信息
        if (LEVEL <= DEBUG) {
            Logger.d(msg);
        }
    }
}
