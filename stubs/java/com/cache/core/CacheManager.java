// Stand-in for the cache library (com.cache.core), which no registry serves.
package com.cache.core;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the cache library's CacheManager: clear() empties the app's cache directory.
 */
public class CacheManager {

    private final File dir;

    private CacheManager(Context context) {
        dir = context.getCacheDir();
    }

    public static CacheManager getInstance(Context context) {
        return new CacheManager(context);
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
