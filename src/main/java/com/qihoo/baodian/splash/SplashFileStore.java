/*
 * Process-wide holder of the "splashfile" directory path under the app's files directory, created
 * on first use with double-checked locking.
 */
package com.qihoo.baodian.splash;

import android.content.Context;

import java.io.File;

public class SplashFileStore {

    private static volatile SplashFileStore instance = null;
    private Context context = null;
    public String dir = "";

    private SplashFileStore(Context ctx) {
        try {

            if (ctx != null) {
                context = ctx;
                dir = (this.context.getFilesDir() + File.separator + "splashfile");
            }
            File tmpPath = new File(dir);
            if (!tmpPath.exists()) {
                tmpPath.mkdirs();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only the first call's context sets the path; later arguments are ignored, and a null first
     * context leaves dir empty.
     */
    public static SplashFileStore getInstance(Context ctx) {
        if (instance == null) {
            synchronized (SplashFileStore.class) {
                if (instance == null) {
                    instance = new SplashFileStore(ctx);
                }
            }
        }
        return instance;
    }

}
