/*
 * Keeps a map from file name to downloaded length and mirrors it in a JSON log file ".file_log" in
 * the apk cache directory. The log is an array of objects with "file" and "length" keys. The
 * constructor posts the read of an existing log to the default handler, so until that runs the map
 * may be empty and getLength returns 0. putLength and remove change only memory; persist posts a
 * write of the whole map to the log.
 */
package com.qihoo.baodian.search;

import android.text.TextUtils;

import com.qihoo.core.ThreadHandlerPool;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录已下载文件长度日志
 */
public class FileRecordCache {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile FileRecordCache instance;
    /**
     * A ConcurrentHashMap because the posted load and persist tasks touch it off the caller's
     * thread.
     */
    ConcurrentHashMap<String, Long> lengths;
    String logPath;//记录已下载文件长度的日志文件路径

    private FileRecordCache() {
        lengths = new ConcurrentHashMap<String, Long>();
        logPath = StorageDirs.getInstance().getApkCacheDir() + File.separator + ".file_log";

        if (TextUtils.isEmpty(logPath)) {
            return;
        }
        final File file = new File(logPath);
        // No log file yet means the map simply starts empty.
        if (!file.exists()) {
            return;
        }

        ThreadHandlerPool.getInstance().getDefaultHandler().post(new Runnable() {
            @Override
            public final void run() {
                String json = readFile(file);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONArray arr = new JSONArray(json);
                    if (arr.length() <= 0) {
                        return;
                    }

                    int n = arr.length();
                    for (int i = 0; i < n; i++) {
                        // getJSONObject throws on a non-object element, which ends the loop but
                        // keeps entries already loaded.
                        JSONObject o = arr.getJSONObject(i);
                        if (o != null) {
                            // Entries read from the file overwrite any value already put for the
                            // same name; a missing "length" loads as 0.
                            lengths.put(o.optString("file"), o.optLong("length"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static FileRecordCache getInstance() {
        if (instance == null) {
            synchronized (FileRecordCache.class) {
                if (instance == null) {
                    instance = new FileRecordCache();
                }
            }
        }
        return instance;
    }

    /**
     * Skips empty content; FileWriter replaces the whole file on each write.
     */
    private static void writeFile(String path, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        FileWriter fw = null;
        try {
            fw = new FileWriter(path);
            fw.write(content);
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fw != null)
                    fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null on any read failure and never partial text, since result is set only after the
     * loop finishes.
     */
    private static String readFile(File file) {
        StringBuilder sb = null;
        FileReader fr = null;
        String result = null;
        try {
            sb = new StringBuilder();
            fr = new FileReader(file);
            int ch = 0;
            char[] buffer = new char[1024];
            while ((ch = fr.read(buffer)) != -1) {
                sb.append(new String(buffer, 0, ch));
            }
            result = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null)
                    fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null for an empty map, so persist then writes nothing and the old log file keeps its
     * last contents.
     */
    final String toJsonString() {
        JSONArray toWrite;
        if (lengths != null && lengths.size() > 0) {
            try {
                Set<String> keys = lengths.keySet();
                Iterator<String> iterator = keys.iterator();
                toWrite = new JSONArray();
                while (iterator.hasNext()) {
                    JSONObject jsonObj = new JSONObject();
                    String key = iterator.next();
                    jsonObj.put("file", key);
                    jsonObj.put("length", lengths.get(key));

                    toWrite.put(jsonObj);
                }

                return toWrite.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据指定文件名获取已下载文件的长度
     */
    public final long getLength(String file) {
        if (lengths != null) {
            Long aLong = lengths.get(file);
            // Unknown names, and names whose entry has not loaded yet, report 0.
            return aLong == null ? 0 : aLong;
        }
        return 0;
    }

    /**
     * 存储已下载文件长度，更新同一个文件的下载大小
     */
    public final void putLength(String file, long length) {
        if (lengths != null) {
            // ConcurrentHashMap rejects a null file name with NullPointerException.
            lengths.put(file, length);
        }
    }

    /**
     * 写入文件
     */
    public final void persist() {
        ThreadHandlerPool.getInstance().getDefaultHandler().post(new Runnable() {
            @Override
            public final void run() {
                final String json = toJsonString();
                if (!TextUtils.isEmpty(json)) {
                    FileRecordCache.writeFile(FileRecordCache.this.logPath, json);
                }
            }
        });
    }

    /**
     * 根据指定的文件名删除已下载文件长度的记录
     */
    public final void remove(String file) {
        if (lengths != null) {
            // Removes the entry from memory only; the log file loses it at the next persist.
            lengths.remove(file);
        }
    }
}
