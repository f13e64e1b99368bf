/*
 * Resolves the app's files directory on the storage volume that SDCardManager selects, and hands
 * out subdirectories under it, creating each on first request. When SDCardManager reports a mount,
 * the base directory is recomputed and the cached subdirectory paths are dropped, so later getters
 * rebuild them on the new volume.
 */
package com.qihoo.baodian.search;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.storage.SDCardManager;
import com.qihoo.baodian.storage.StorageEvent;
import com.qihoo.baodian.storage.StorageListener;
import com.qihoo.baodian.storage.StorageVolume;

import java.io.File;

/**
 * 定义存储目录，创建相关文件夹路径
 * 如果本地存储空间变化的时候，会重新同步文件路径
 */
public final class StorageDirs implements StorageListener {
    /**
     * A relative path joined under the volume root; it reads the package name when the class
     * loads.
     */
    public static final String appFilesPath = "Android/data/" + AppContext.getContext().getPackageName() + "/files";
    private File baseDir;
    private File subDir;
    private File tempDir;
    private File logDir;
    private File apkCacheDir;

    private static StorageDirs instance = null;

    protected StorageDirs() {
        baseDir = null;
        subDir = null;
        tempDir = null;
        logDir = null;
        apkCacheDir = null;
        SDCardManager.getInstance().addListener(this);
        refreshBaseDir();
    }

    /**
     * 单例方式
     */
    public synchronized static StorageDirs getInstance() {
        if (instance == null) {
            instance = new StorageDirs();
        }
        return instance;
    }

    /**
     * 检测本地存储是否存在，如果存在基于存储创建一级文件夹路径（目录）
     */
    private void refreshBaseDir() {
        StorageVolume volume = SDCardManager.getInstance().getSelectedVolume();
        // With no selected volume, baseDir stays null and the getters return null.
        if (volume != null && !volume.getPath().equals(baseDir)) {
            baseDir = new File(volume.getPath(), appFilesPath);
            if (!baseDir.exists()) {
                baseDir.mkdir();
            }

            // Clearing the cached paths makes the next getter build them under the new baseDir.
            subDir = null;
            tempDir = null;
            logDir = null;
            apkCacheDir = null;
        }
    }
    /**
     * 当存储挂载时，重新创建相关目录。
     */
    @Override
    public final void onStorageChanged(int event) {
        // Other storage events leave the current paths in place, even if the volume goes away.
        if (StorageEvent.MOUNTED == event) {
            refreshBaseDir();
        }
    }

    /**
     * 生成Temp文件目录
     */
    public final String getTempDir() {
        if (baseDir != null) {
            if (tempDir == null) {
                tempDir = new File(baseDir, "Temp");
            }
            if (!tempDir.exists()) {
                // mkdirs also recreates baseDir if it has been removed since.
                tempDir.mkdirs();
            }
        }
        return tempDir == null ? null : tempDir.getAbsolutePath();
    }


    /**
     * 生成apk下载缓存路径
     */
    public final String getApkCacheDir() {
        if (baseDir != null) {
            if (apkCacheDir == null) {
                apkCacheDir = new File(baseDir, "apkCache");
            }
            if (!apkCacheDir.exists()) {
                apkCacheDir.mkdirs();
            }
        }
        // FileRecordCache builds its log path from this value.
        return apkCacheDir == null ? null : apkCacheDir.getAbsolutePath();
    }
}
