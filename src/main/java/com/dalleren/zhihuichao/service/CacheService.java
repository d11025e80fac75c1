/*
 * Writes a key and a JSON string to the application's CacheManager off the main thread. Callers
 * use startActionCache, which packs both into an Intent. IntentService then runs onHandleIntent on
 * one worker thread, one request at a time, and stops itself when its queue is empty.
 */
package com.dalleren.zhihuichao.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dalleren.zhihuichao.MainApplication;

/**
 * 在后台线程把服务器返回的json存入CacheManager，请求失败时界面读取这份缓存
 */
public class CacheService extends IntentService {

    private static final String ACTION_CACHE = "com.dalleren.zhihuichao.service.action.CACHE";

    private static final String EXTRA_KEY = "com.dalleren.zhihuichao.service.extra.KEY";

    private static final String EXTRA_JSON = "com.dalleren.zhihuichao.service.extra.JSON";

    public CacheService() {
        super("CacheService");
    }

    /**
     * 缓存key对应的json
     */
    public static void startActionCache(Context context, String key, String json) {
        Intent intent = new Intent(context, CacheService.class);
        intent.setAction(ACTION_CACHE);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_JSON, json);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with another action, or with a missing key or JSON, are dropped without any
        // error.
        if (intent != null && ACTION_CACHE.equals(intent.getAction())) {
            String key = intent.getStringExtra(EXTRA_KEY);
            String json = intent.getStringExtra(EXTRA_JSON);
            if (key != null && json != null) {
                MainApplication.getInstance().getCacheManager().put(key, json);
            }
        }
    }
}
