/*
 * Reads this application's own package information and checks running services by class name. Both
 * version getters go through packageInfo and fall back to 0 or "" when the lookup fails, so
 * callers never get null.
 */
package com.dalleren.zhihuichao.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 应用信息：版本号、版本名、服务是否在运行
 */
public class AppUtil {

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 fetches only the basic fields, which include versionCode and versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 当前版本号（versionCode），取不到时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 当前版本名（versionName），取不到时为空串
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 服务是否在运行
     *
     * @param className 服务的完整类名
     */
    public static boolean serviceAlive(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service with no cap; since Android 8.0 the list
        // holds only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            // The full class name must match exactly, e.g. the value of
            // SomeService.class.getName(); a simple name never matches.
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
