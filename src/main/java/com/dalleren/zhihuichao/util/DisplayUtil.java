/*
 * Holds screen metrics in static fields for the whole app and converts pixels to dip.
 */
package com.dalleren.zhihuichao.util;

import android.content.Context;

/**
 * 屏幕密度与尺寸，MainApplication启动时填入
 */
public class DisplayUtil {

    public static float density;

    public static int densityDPI;

    public static int screenWidthPx;

    public static int screenhightPx;

    public static int screenWidthDip;

    public static int screenHightDip;

    /**
     * px转dip
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest dip, e.g. 45 px at density 3 gives
        // 15, and 46 px also gives 15.
        return (int) (pxValue / scale + 0.5f);
    }
}
