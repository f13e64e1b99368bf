/*
 * Keeps one process-wide cache that stores the splash ad list as a Java-serialized file named
 * cover_config in the app's private files directory. saveConfig writes the list with
 * ObjectOutputStream, and loadConfig reads it back through readConfigFile. Both hold the instance
 * lock, so a read never overlaps a write. A missing, unreadable or wrong-typed file yields an
 * empty SplashAdList rather than null.
 */
package com.qihoo.baodian.splash;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SplashConfigCache {

    private Context context;

    private static volatile SplashConfigCache instance = null;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and only the
     * Context from the first call is kept; later arguments are ignored.
     */
    public static SplashConfigCache getInstance(Context context) {
        if (instance == null) {
            synchronized (SplashConfigCache.class) {
                if (instance == null) {
                    instance = new SplashConfigCache(context);
                }
            }
        }

        return instance;
    }

    private SplashConfigCache(Context context) {
        this.context = context;
    }

    /**
     * 读取配置信息
     */
    public final synchronized SplashAdList loadConfig() {
        SplashAdListType list = readConfigFile(context.getFileStreamPath("cover_config"));

        // readConfigFile returns null for a missing or unreadable file, and the stored object may
        // be some other SplashAdListType, so both cases fall back to an empty list.
        if (list == null || !(list instanceof SplashAdList)) {
            list = new SplashAdList();
        }

        return (SplashAdList) list;
    }

    /**
     * 写入配置信息
     */
    public final void saveConfig(SplashAdList list) {
        synchronized (this) {
            File file = context.getFileStreamPath("cover_config");

            try {
                FileOutputStream fstream = new FileOutputStream(file);
                try {
                    ObjectOutputStream cfg = new ObjectOutputStream(fstream);

                    cfg.writeObject(list);

                    fstream.flush();
                } finally {
                    fstream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static SplashAdListType readConfigFile(File file) {
        SplashAdListType type = null;

        if (file != null && (file.exists())) {
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fis);

                    // A read failure, an unknown class or a failed cast is caught below and leaves
                    // type null.
                    type = (SplashAdListType) ois.readObject();

                    ois.close();
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return type;
    }
}
