/*
 * Stores strings as files under the app's files/jcache directory, one file per key, each named by
 * the MD5 hash of the key's bytes.
 */
package com.qihoo.baodian.search;

import com.qihoo.app.AppContext;
import com.qihoo.util.FileUtils;
import com.qihoo.util.Md5Utils;

import java.io.File;

/**
 * JsonCache
 */
public final class JsonCache  {
    /**
     * Created eagerly when the class loads, and the constructor then creates the directory.
     */
    private static JsonCache instance = new JsonCache();
    private final String cacheDir = AppContext.getInstance().getFilesDir().getAbsolutePath()
            + File.separator + "jcache";
    private JsonCache() {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static JsonCache getInstance() {
        return instance;
    }

    /**
     * getBytes uses the platform default charset; a null key throws NullPointerException.
     */
    public final String readCache(String key) {
        return FileUtils.readFile(cacheDir, Md5Utils.md5(key.getBytes()));
    }

    public final void writeCache(String key, String value) {
        FileUtils.writeFile(cacheDir, Md5Utils.md5(key.getBytes()), value);
    }

    public final void removeCache(String key) {
        FileUtils.deleteFile(cacheDir, Md5Utils.md5(key.getBytes()));
    }
}
