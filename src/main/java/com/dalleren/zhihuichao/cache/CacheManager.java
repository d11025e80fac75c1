/*
 * Stores strings as UTF-8 files under the app cache directory, one file per key, and reads them
 * back. A single instance is shared and is recreated only when the cache directory changes. put
 * and getAsString are synchronized, so writes and reads through one instance don't interleave.
 * Failures are logged, not thrown.
 */
package com.dalleren.zhihuichao.cache;

import android.content.Context;

import com.dalleren.zhihuichao.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 数据缓存：把服务器最近一次成功的返回按key存成文件，请求失败时读出来代替
 */
public class CacheManager {

    private static CacheManager instance;

    private final File cacheDir;

    private CacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized CacheManager get(Context context) {
        File dir = new File(context.getCacheDir(), "CacheManager");
        // A context whose cache directory differs replaces the shared instance.
        if (instance == null || !instance.cacheDir.equals(dir)) {
            instance = new CacheManager(dir);
        }
        return instance;
    }

    private File file(String key) {
        // The file name is key.hashCode() in decimal, so key "a" gives "97". Keys with equal hash
        // codes share one file, and key must be non-null.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * 保存key对应的字符串
     */
    public synchronized void put(String key, String value) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            LogUtil.e("CacheManager/put-->" + cacheDir + " can't be created");
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e("CacheManager/put-->" + e.getMessage());
        }
    }

    /**
     * 读取key对应的字符串，没有缓存时返回null
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file length. The loop stops early at end of stream, and
        // only the bytes actually read are decoded.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e("CacheManager/getAsString-->" + e.getMessage());
            return null;
        }
    }
}
