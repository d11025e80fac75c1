/*
 * Parsing helpers for server JSON responses: a top-level object with "status", "data" and "error"
 * fields. The two parseDataObject overloads reach into data, take one key and hand its text to the
 * application's shared Gson to build a typed object. The other methods each read a single field.
 * Every method swallows parse failures and returns a fallback instead: null, -1 or an empty
 * string.
 */
package com.dalleren.zhihuichao.util;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalleren.zhihuichao.MainApplication;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * 获取jsonobject中的data数据为一个Bean对象
     */
    public static <T> T parseDataObject(JSONObject jsonObj, String key, TypeToken<T> tToken) {
        try {
            String content = "";
            // getString returns a nested object as JSON text, so data can be parsed again. A
            // missing or empty data returns null before any typing. Example:
            // {"data":{"user":{"id":1}}} with key "user" hands {"id":1} to Gson.
            if (jsonObj.has("data")) {
                content = jsonObj.getString("data");
            }

            if (TextUtils.isEmpty(content)) {
                return null;
            }

            Type type = tToken.getType();
            JSONObject dataJsonObj = new JSONObject(content);
            String jsonStr = dataJsonObj.getString(key);

            return MainApplication.getInstance().getGson().fromJson(jsonStr, type);
        } catch (final JSONException e) {
            LogUtil.i("JsonUtil/JSONException-->" + e.getMessage());
            e.printStackTrace();
        } catch (final JsonSyntaxException e) {
            LogUtil.i("JsonUtil/JsonSyntaxException-->" + e.getMessage());
            e.printStackTrace();
        } catch (final Throwable th) {

        }
        return null;
    }

    /**
     * 方法描述：解析status，失败返回-1
     */
    public static int parseJsonInt(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // getInt also accepts a numeric string such as "1". A missing or non-numeric status
            // falls through to -1.
            int status = json.getInt("status");
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 方法描述：解析error中的msg
     */
    public static String parseJsonString(String response) {
        String uid = "";
        try {
            JSONObject json = new JSONObject(response);
            // Returns "" if error is absent or not an object, or if msg is absent.
            uid = json.getJSONObject("error").getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * 方法描述：解析data中的uid
     */
    public static String parseJsonUid(String response) {
        String uid = "";
        try {
            JSONObject json = new JSONObject(response);
            // Returns "" if data is absent or not an object, or if uid is absent.
            uid = json.getJSONObject("data").getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * 方法描述：解析status，失败返回-1
     */
    public static int parseSimpleJsonInt(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int status = json.getInt("status");
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Works like the JSONObject overload but parses the raw response first, so malformed input
     * also returns null.
     */
    public static <T> T parseDataObject(String response, String key, TypeToken<T> tToken) {
        try {
            String content = "";
            JSONObject jsonObj = new JSONObject(response);


            if (jsonObj.has("data")) {
                content = jsonObj.getString("data");
            }

            if (TextUtils.isEmpty(content)) {
                return null;
            }

            Type type = tToken.getType();
            JSONObject dataJsonObj = new JSONObject(content);
            String jsonStr = dataJsonObj.getString(key);

            return MainApplication.getInstance().getGson().fromJson(jsonStr, type);
        } catch (final JSONException e) {
            LogUtil.i("JsonUtil/JSONException-->" + e.getMessage());
            e.printStackTrace();
        } catch (final JsonSyntaxException e) {
            LogUtil.i("JsonUtil/JsonSyntaxException-->" + e.getMessage());
            e.printStackTrace();
        } catch (final Throwable th) {

        }
        return null;
    }
}
