/*
 * Persists app settings and session data in the default MMKV store through static get/put pairs.
 * It holds the cookie, login and guide flags, phone, per-phone user records as Gson JSON, SSID to
 * BSSID pairs, server and push addresses and the last login time. All keys share one flat
 * namespace, so a phone number or SSID used as a key sits beside fixed keys such as "cookie".
 * updateCook rewrites the cookie's expiry to the current time and records that moment as the login
 * time.
 */
package com.dalleren.zhihuichao.util;

import android.content.Context;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.model.UserInfo;

import java.util.Date;

public class SharedUtil {

    /**
     * Taken once at class load, so MMKV must already be initialized by then or defaultMMKV fails.
     */
    static MMKV mmkv = MMKV.defaultMMKV();

    private static String app_file = "zhihuichao";

    public static void putCookie(final Context mContext, String name) {
        mmkv.putString("cookie", name);
    }

    public static String getCookie(final Context mContext) {
        return mmkv.getString("cookie", "");
    }

    public static void putFirstLogin(final Boolean first_login) {
        mmkv.putBoolean("first_login", first_login);
    }

    public static Boolean getFirstLogin(final Context pContext) {
        // Defaults to true, so a fresh install counts as a first login until putFirstLogin stores
        // false.
        return mmkv.decodeBool("first_login", true);
    }

    public static Object getData(final Context pContext, String key, Object value) {
        // Dispatches on the runtime class of the default value, which must be non-null. For
        // example, a default of 5 reads an int, while a Double or any other type returns null.
        String type = value.getClass().getSimpleName();
        if ("Integer".equals(type))
            return mmkv.getInt(key, (int) value);
        else if ("Boolean".equals(type))
            return mmkv.getBoolean(key, (boolean) value);
        else if ("String".equals(type))
            return mmkv.getString(key, (String) value);
        else if ("Float".equals(type))
            return mmkv.getFloat(key, (float) value);
        else if ("Long".equals(type))
            return mmkv.getLong(key, (long) value);
        return null;
    }

    public static void putGuide(final Context mContext, Boolean boo) {
        mmkv.putBoolean("guide", boo);
    }

    public static Boolean getGuide(final Context mContext) {
        return mmkv.decodeBool("guide", false);
    }

    public static void putPhone(final Context mContext, String phone) {
        mmkv.putString("phone", phone);
    }

    public static String getPhone(final Context mContext) {
        return mmkv.getString("phone", "");
    }

    public static void setUserInfoDta(final Context mContext, UserInfo userInfo) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(userInfo);
        // The key is the phone number itself, so saving another record with the same phonenum
        // replaces the first.
        mmkv.putString(userInfo.phonenum, jsonString);
    }

    public static UserInfo getUserInfoDta(final Context mContext, String phone) {
        String jsonString = mmkv.getString(phone, "");
        Gson gson = new Gson();
        // An unknown phone yields "", which Gson parses to null, so callers must expect null.
        return gson.fromJson(jsonString, UserInfo.class);
    }

    public static void setWifi(String ssid, String bssid) {
        mmkv.encode(ssid, bssid);
    }

    public static String getwifi(String ssid) {
        return mmkv.getString(ssid, "");
    }

    public static void putDoorVoice(final Context mContext, String name) {
        // The key is suffixed with the current user's phone, so each user keeps a separate value.
        // The application's user info must be set before this runs.
        mmkv.putString("doorvoice" + MainApplication.getInstance().getUserInfo().phonenum, name);
    }

    public static String getDoorVoice(final Context mContext) {
        return mmkv.getString("doorvoice" + MainApplication.getInstance().getUserInfo().phonenum, "");
    }

    public static void putLoginTimeParam(final Context mContext, long time) {
        mmkv.encode("logintime", time);
    }

    public static Long getLoginTimeParam(final Context mContext) {
        return mmkv.decodeLong("logintime", 0L);
    }

    /**
     * 获取服务器地址
     */
    public static String getURL() {
        return mmkv.getString("url", "");
    }

    /**
     * 更新服务器地址
     */
    public static void updateURL(String url) {
        mmkv.encode("url", url);
    }

    /**
     * 获取push地址
     */
    public static String getPushURL() {
        return mmkv.getString("pushurl", "");
    }

    /**
     * 更新push地址
     */
    public static void updatepushURL(String pushURL) {
        mmkv.encode("pushurl", pushURL);
    }

    /**
     * 更新cook时间
     */
    public static void updateCook(final Context mContext) {
        String cook = SharedUtil.getCookie(mContext);//获取cook
        LogUtil.d("cook==" + cook);


        String time = new Date().toString();
        LogUtil.d("new time==" + time);

        // Date.toString() looks like "EEE MMM dd HH:mm:ss zzz yyyy"; the year is its last word.
        String[] week = time.split("GMT");//GMT之后的删除
        // Keeps the text before the zone: "Wkd Mon DD HH:mm:ss GMT+hh:mm YYYY" becomes "Wkd Mon DD
        // HH:mm:ss ". This split only isolates the time when the zone name contains GMT.
        String newtime = week[0];//0保留


        String[] weektime = newtime.split(" ");//重组time
        String myweek = weektime[0];
        String month = weektime[1];
        String day = weektime[2];
        String mmdd = weektime[3];


        // Reorders the parts to "Wkd, DD Mon YYYY HH:mm:ss", taking the year from the last word of
        // the full string.
        String mytime = myweek + ", " + day + " " + month + " " + time.substring(time.lastIndexOf(" ") + 1) + " " + mmdd;//重组以后的时间
        String[] timecook = cook.split("Expires=");//前面的



        // Keeps the text before Expires=, inserts the new time plus UTC, then keeps what follows
        // the first UTC after Expires=. The cookie must contain both markers in that order, or the
        // array index throws.
        String cook2 = timecook[0] + "Expires=" + mytime + "UTC" + timecook[1].split("UTC")[1];

        //保存更新后的cook
        SharedUtil.putCookie(mContext, cook2);
        String old_time = SharedUtil.getLoginTimeParam(MainApplication.getInstance().mContext) + "";
        long new_time = System.currentTimeMillis();
        // Stores the refresh moment in milliseconds as the login time.
        SharedUtil.putLoginTimeParam(mContext, new_time);

    }
}
