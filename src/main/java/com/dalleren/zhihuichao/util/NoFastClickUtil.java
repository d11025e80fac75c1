/*
 * Time-gap checks backed by static timestamps shared by all callers. Each check records the
 * current time on every call, whatever it returns.
 */
package com.dalleren.zhihuichao.util;

/**
 * 防止多次点击工具类，默认防止100ms内多次点击
 */
public class NoFastClickUtil {
    private static long lastClickTime;
    private static int spaceTime = 100;// 间隔100ms
    private static long lastHeartbeatTime;

    /**
     * 判断是否快速点击
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Example: clicks at 1000 and 1080 ms differ by 80 ≤ 100, so true; a click at 1250 differs
        // by 170 from 1080, so false.
        boolean flg = time - lastClickTime <= spaceTime;
        lastClickTime = time;
        return flg;
    }

    /**
     * 距上次心跳回调超过30s才返回true
     */
    public static boolean isHeartbeatCallback() {
        long time = System.currentTimeMillis();
        boolean flg = time - lastHeartbeatTime > 30 * 1000;
        lastHeartbeatTime = time;
        return flg;
    }
}
