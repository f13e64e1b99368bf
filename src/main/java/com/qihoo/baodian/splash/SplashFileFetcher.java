package com.qihoo.baodian.splash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads splash cover files, one at a time, off the main thread. A file appears under its
 * name only when complete.
 */
public final class SplashFileFetcher {

    private static SplashFileFetcher instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized SplashFileFetcher getInstance() {
        if (instance == null) {
            instance = new SplashFileFetcher();
        }
        return instance;
    }

    public Runnable createFetchTask(final String url, final File target) {
        return new Runnable() {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out;
                    try {
                        out = new FileOutputStream(part);
                    } catch (Exception e) {
                        in.close();
                        connection.disconnect();
                        throw e;
                    }
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    part.renameTo(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    part.delete();
                }
            }
        };
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
