/*
 * Returns the system's ANDROID_ID string, or an empty string when the system has none.
 */
package com.dalleren.zhihuichao.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 获取安卓id，作为设备的唯一标识上传服务器(profile/CompareUuid)
     */
    public static String getAndroidid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
