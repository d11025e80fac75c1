/*
 * Wraps Android checks and settings for runtime permissions, drawing over other apps and
 * notification-listener access. Instance methods use the Context given to the constructor, while
 * the static ones take a Context per call. Enabling listener access first reads the secure setting
 * to see whether any component of this app's package is already listed. If not, it either grants
 * access through a reflected NotificationManager method on API levels above 26, or reloads the
 * shared static set and rewrites the colon-separated setting itself.
 */
package com.dalleren.zhihuichao.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

public class PermissionHelper {

    private static final String TAG = "NotificationAccess";

    /**
     * Scratch set shared by all calls. loadEnabledListener clears and refills it from the setting,
     * so its contents are only current right after that call. Being a set, duplicate entries
     * collapse into one.
     */
    private static final HashSet<ComponentName> mEnabledListeners = new HashSet<>();

    /**
     * Secure-settings key whose value lists listener components as flattened names joined by ':'.
     */
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * Used for permission checks. requestPermissionAllGranted casts it to Activity, so that call
     * needs an Activity here.
     */
    private Context context;

    public PermissionHelper(Context context){
        this.context = context;
    }

    /**
     * 检查是否拥有所有的权限
     */
    public boolean checkPermissionAllGranted(String[]  permissions) {
        // Below API 23 permissions are granted at install, so the loop is skipped and true is
        // returned. An empty array also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission:permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 请求权限
     */
    public void requestPermissionAllGranted(String[]  permissions, int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The user's answer arrives later in the Activity's onRequestPermissionsResult with
            // this requestCode. Below API 23 nothing is requested.
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }

    /**
     * Whether this app may draw over other apps: the overlay setting from API 23, the manifest
     * permission before it.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(context)
                : ContextCompat.checkSelfPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 启动系统通知使用权限设置activity。
     */
    public static void toOpenNotificationListenAccessManually(Context context){
        // Any exception from startActivity, for instance when no activity handles the action, is
        // printed and not rethrown.
        try {
            Intent intent = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            else
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            context.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接开启通知使用权限：SDK 26以上通过反射授权，其它版本写入系统安全设置。
     */
    @RequiresPermission(allOf = {Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_SECURE_SETTINGS})
    public static void enableNotificationAccess(Context context, String packageName, String notificationService) {
        // Returns early when any component of this app's package is already listed, whatever its
        // class name and whatever the packageName argument says.
        if (PermissionHelper.isAccessibilityEnabled(context)) {
            LogUtil.d(TAG, "enableNotificationAccess: the accessibility has been enabled");
            return;
        }
        // The test is strictly greater than O, so API 27 and up take the reflective path. There, a
        // missing or failing method is only printed, and access stays unchanged without notice to
        // the caller.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // getDeclaredMethod searches only the manager's runtime class, and setAccessible
                // lifts Java access checks on the reflected method.
                Method method = notificationManager.getClass().getDeclaredMethod("setNotificationListenerAccessGranted",ComponentName.class,boolean.class);
                method.setAccessible(true);
                method.invoke(notificationManager,new ComponentName(packageName,notificationService),true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }else{
            // Must run before the add: it clears the shared set, so adding first would lose the
            // new entry.
            loadEnabledListener(context);
            mEnabledListeners.add(new ComponentName(packageName, notificationService));
            StringBuilder bulider = null;
            // Joins entries with ':' and no trailing separator, in HashSet iteration order. For
            // example, a listed a/.X plus the new pkg/.Svc become "a/.X:pkg/.Svc" or the reverse.
            for (ComponentName _component : mEnabledListeners) {
                if (bulider == null) {
                    bulider = new StringBuilder();
                } else {
                    bulider.append(":");
                }
                // flattenToShortString writes "pkg/.Cls" when the class sits inside its package,
                // and the full class name after '/' otherwise.
                bulider.append(_component.flattenToShortString());
            }
            // Overwrites the whole setting, so entries that failed to parse in loadEnabledListener
            // are dropped from it.
            Settings.Secure.putString(context.getContentResolver(), PermissionHelper.ENABLED_NOTIFICATION_LISTENERS,
                    bulider != null ? bulider.toString() : "");
        }
    }


    /**
     * Returns true at the first listed entry whose package equals this context's package. An empty
     * or unset value, or entries that do not parse into a component, give false.
     */
    private static boolean isAccessibilityEnabled(Context context){
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(enabledListeners)) {
            String[] _split = enabledListeners.split(":");
            for (String _item : _split) {
                final ComponentName _component = ComponentName.unflattenFromString(_item);
                if (_component != null) {
                    if (TextUtils.equals(_component.getPackageName(), context.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the shared set with the components now in the setting. Entries without a '/' make
     * unflattenFromString return null and are skipped.
     */
    private static void loadEnabledListener(Context context) {
        mEnabledListeners.clear();
        final String enabledListeners = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(enabledListeners)) {
            final String[] listeners = enabledListeners.split(":");
            for (String item : listeners) {
                final ComponentName component = ComponentName.unflattenFromString(item);
                if (component != null) {
                    mEnabledListeners.add(component);
                }
            }
        }
    }

}
