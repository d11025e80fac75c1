/*
 * Converts dp to pixels and reads the screen size and status bar height from display metrics or
 * the window.
 */
package com.dalleren.zhihuichao.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/**
 * 屏幕尺寸相关工具类
 */
public class ScreenUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度：系统资源 status_bar_height 的值，没有时为 0
     */
    public static int getStatusHeight(Context context) {
        // Looks up the platform's own dimension by name; the id is 0 when that resource does not
        // exist.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 状态栏高度：窗口可见区域的上边界，窗口还没显示时为 0
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame begins under the status bar, so its top edge equals the bar's height
        // in pixels.
        return frame.top;
    }
}
