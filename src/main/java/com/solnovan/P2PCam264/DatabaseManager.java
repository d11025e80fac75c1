/*
 * Keeps the camera app's local SQLite data in four tables created once in onCreate, plus static
 * helpers for device and app details. Each method gets the writable or readable database from
 * SQLiteOpenHelper and runs a single insert, update, delete or query. Rows are matched by UID
 * through dev_uid or uid, or by the auto-increment _id for devices. The two static fields are
 * process-wide state kept in memory, not in the database.
 */
package com.solnovan.P2PCam264;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.dalleren.zhihuichao.util.LogUtil;

import java.util.Locale;
import java.util.UUID;

/**
 * 摄像头本地数据库：设备(device)、截图(snapshot)、已删除待注销推送的设备(remove_list)、
 * 设备通道与监视窗口的对应(device_channel_allocation)
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper creates this file on first use and runs onCreate at that point.
     */
    private static final String DB_NAME = "IOTCamViewer.db";
    private static final int DB_VERSION = 1;

    /**
     * Each table name is reused by the CREATE statements and every query, so they stay in step.
     */
    private static final String TABLE_DEVICE = "device";
    private static final String TABLE_SNAPSHOT = "snapshot";
    private static final String TABLE_REMOVE_LIST = "remove_list";
    private static final String TABLE_CHANNEL_ALLOCATION = "device_channel_allocation";

    //MyCameraActivity在前台为0，否则为1，推送按此决定发通知还是发广播
    public static int n_mainActivity_Status = 0;

    //推送注册token
    public static String s_GCM_token = "";

    public DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // position defaults to 0, so a new device stays at 0 until updateDevice stores its place.
        db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "dev_nickname TEXT, dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, "
                + "event_notification INTEGER, camera_channel INTEGER, dev_flag INTEGER, position INTEGER DEFAULT 0)");
        // Snapshots are kept per device UID, with the time stored as an integer.
        db.execSQL("CREATE TABLE " + TABLE_SNAPSHOT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "dev_uid TEXT, file_path TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_REMOVE_LIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CHANNEL_ALLOCATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "dev_uid TEXT, dev_channel INTEGER, monitor_index INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 添加设备，返回数据库id
     */
    public long addDevice(String nickName, String uid, String name, String pwd, String viewAccount, String viewPassword,
                          int eventNotification, int channel, boolean flag) {
        ContentValues values = new ContentValues();
        values.put("dev_nickname", nickName);
        values.put("dev_uid", uid);
        values.put("dev_name", name);
        values.put("dev_pwd", pwd);
        values.put("view_acc", viewAccount);
        values.put("view_pwd", viewPassword);
        values.put("event_notification", eventNotification);
        values.put("camera_channel", channel);
        values.put("dev_flag", flag ? 1 : 0);
        // Returns the new row id, or -1 if the insert fails; the boolean flag is stored as 1 or 0.
        return getWritableDatabase().insert(TABLE_DEVICE, null, values);
    }

    /**
     * 设备的数据库id，没有时返回-1
     */
    public long getDeviceIdByUID(String uid) {
        // try-with-resources closes the cursor even when returning; only the first matching row is
        // read, so with duplicate UIDs the result is whichever row the query yields first.
        try (Cursor cursor = getReadableDatabase().query(TABLE_DEVICE, new String[]{"_id"}, "dev_uid = ?",
                new String[]{uid}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Updates every device column except dev_flag and position, matching the row by its _id.
     */
    public void updateDeviceInfoByDBID(long dbId, String uid, String nickName, String name, String pwd,
                                       String viewAccount, String viewPassword, int eventNotification, int channel) {
        ContentValues values = new ContentValues();
        values.put("dev_uid", uid);
        values.put("dev_nickname", nickName);
        values.put("dev_name", name);
        values.put("dev_pwd", pwd);
        values.put("view_acc", viewAccount);
        values.put("view_pwd", viewPassword);
        values.put("event_notification", eventNotification);
        values.put("camera_channel", channel);
        getWritableDatabase().update(TABLE_DEVICE, values, "_id = ?", new String[]{String.valueOf(dbId)});
    }

    /**
     * 保存设备在列表中的位置
     */
    public void updateDevice(String uid, int position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        // Every row with this UID gets the position, not just one.
        getWritableDatabase().update(TABLE_DEVICE, values, "dev_uid = ?", new String[]{uid});
    }

    public void removeDeviceByUID(String uid) {
        // Only the device rows go; the UID's snapshots and channel allocations are removed by
        // their own methods.
        getWritableDatabase().delete(TABLE_DEVICE, "dev_uid = ?", new String[]{uid});
    }

    /**
     * 记下一张截图
     */
    public long addSnapshot(String uid, String filePath, long time) {
        ContentValues values = new ContentValues();
        values.put("dev_uid", uid);
        values.put("file_path", filePath);
        values.put("time", time);
        return getWritableDatabase().insert(TABLE_SNAPSHOT, null, values);
    }

    public void removeSnapshotByUID(String uid) {
        getWritableDatabase().delete(TABLE_SNAPSHOT, "dev_uid = ?", new String[]{uid});
    }

    /**
     * 推送的uid是本机已添加的设备时返回该uid，否则返回""
     */
    public String getGCMUID(String uid) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_DEVICE, new String[]{"dev_uid"}, "dev_uid = ?",
                new String[]{uid}, null, null, null)) {
            // The returned value equals the UID asked for, so the call works as a membership test.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public void add_remove_list(String uid) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        // Nothing checks for duplicates, so adding a UID twice stores two rows; delete_remove_list
        // then removes all of them.
        getWritableDatabase().insert(TABLE_REMOVE_LIST, null, values);
    }

    public void delete_remove_list(String uid) {
        getWritableDatabase().delete(TABLE_REMOVE_LIST, "uid = ?", new String[]{uid});
    }

    /**
     * 记录设备的通道显示在哪个监视窗口
     */
    public void add_Device_Channel_Allonation_To_MonitorByUID(String uid, int channel, int monitorIndex) {
        ContentValues values = new ContentValues();
        values.put("dev_uid", uid);
        values.put("dev_channel", channel);
        values.put("monitor_index", monitorIndex);
        getWritableDatabase().insert(TABLE_CHANNEL_ALLOCATION, null, values);
    }

    /**
     * uid为null时清空该监视窗口的记录
     */
    public void remove_Device_Channel_Allonation_To_MonitorByUID(String uid, int channel, int monitorIndex) {
        // With a null uid every mapping for that monitor window is removed whatever its channel;
        // otherwise only the exact uid, channel and window triple goes.
        if (uid == null) {
            getWritableDatabase().delete(TABLE_CHANNEL_ALLOCATION, "monitor_index = ?",
                    new String[]{String.valueOf(monitorIndex)});
        } else {
            getWritableDatabase().delete(TABLE_CHANNEL_ALLOCATION, "dev_uid = ? AND dev_channel = ? AND monitor_index = ?",
                    new String[]{uid, String.valueOf(channel), String.valueOf(monitorIndex)});
        }
    }

    public static Bitmap getBitmapFromByteArray(byte[] bytes) {
        // Decodes the whole array as one image through BitmapFactory.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void logfile(String text) {
        // Writes to the app log only, not to a file.
        LogUtil.i("DatabaseManager/logfile-->" + text);
    }

    /**
     * 本机推送注册用的唯一标识，第一次使用时生成并保存
     */
    public static String uid_Produce(Context context) {
        // Kept in a private preferences file, so the value survives restarts until the app's data
        // is cleared.
        SharedPreferences prefs = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", "");
        if (udid.isEmpty()) {
            // A random UUID string, generated only when none has been stored yet.
            udid = UUID.randomUUID().toString();
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }

    public static String get_language() {
        // Language code of the default locale, e.g. en or zh.
        return Locale.getDefault().getLanguage();
    }

    public static String get_osver() {
        return Build.VERSION.RELEASE;
    }

    public static String get_appver(Context context) {
        try {
            // The versionName of this package, or an empty string if the lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String get_model() {
        return Build.MODEL;
    }
}
