/*
 * Discovers the device's storage volumes once, when the class loads, and tracks which one is
 * selected, saving the selected volume's type in the app settings. scanVolumes gathers candidate
 * paths from StorageUtil or FstabReader, checks each with MountPointReader or the file system,
 * measures it with StatFs, and gives it type 1 or 2, either by position or through detectType. The
 * volume matching the saved type becomes selected; if no type is saved, the one with the most free
 * space is chosen. StorageListeners hear of added and selected volumes.
 */
package com.qihoo.baodian.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.settings.SettingsStore;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

/**
 * SD卡管理类
 *
 *
 */
public final class SDCardManager {

    private static SDCardManager instance;

    private int sdkVersion;

    /**
     * Volumes in discovery order, deduplicated by case-insensitive path; the list is re-sorted by
     * free space when a default has to be chosen.
     */
    private ArrayList<StorageVolume> volumes;

    public static SDCardManager getInstance() {
        return instance;
    }

    private StorageVolume selectedVolume = null;

    private boolean indexedTypes;// 两个路径互为父子目录时按下标确定卡类型

    private ArrayList<StorageListener> listeners = null;

    static {
        // The single instance is built and the scan is run during class initialisation; nothing in
        // the class scans again later.
        instance = new SDCardManager();
    }

    private SDCardManager() {
        volumes = new ArrayList<StorageVolume>();
        sdkVersion = Build.VERSION.SDK_INT;
        selectedVolume = null;
        scanVolumes();
    }


    /**
     * 通知监听者更新
     */
    private void notifyListeners(int action) {
        // Null entries are collected and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        if (listeners != null) {
            ArrayList<StorageListener> dirtyList = new ArrayList<StorageListener>();
            for (StorageListener listener : listeners) {
                if (listener != null) {
                    listener.onStorageChanged(action);
                } else {
                    dirtyList.add(listener);
                }
            }
            if (dirtyList.size() > 0) {
                for (StorageListener listener : dirtyList) {
                    listeners.remove(listener);
                }
            }
        }
    }

    private boolean containsVolume(StorageVolume newVolume) {

        for (StorageVolume v : volumes) {
            if (v.getPath().equalsIgnoreCase(newVolume.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every flag is cleared before v's is set, so only v stays flagged. v's type is written to
     * settings, and listeners receive the selection action.
     */
    private void selectVolume(StorageVolume v) {
        this.selectedVolume = v;
        if (volumes != null) {
            if (volumes.size() > 0) {
                for (StorageVolume vol : volumes) {
                    vol.setSelected(false);
                }
                v.setSelected(true);
                BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
                settings.mDefaultSDCardType = v.getType();
                settings.sync();
                notifyListeners(MoreDialog.VOLUME_SELECTED);
            }
        }
    }

    @SuppressLint("NewApi")
    private void scanVolumes() {
        String[] sdcards = null;
        // Above API 14 the paths come from StorageManager through StorageUtil; older releases
        // parse vold.fstab.
        if (sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            sdcards = StorageUtil.getInstance().getVolumePaths();
        } else {
            sdcards = FstabReader.getInstance().getMountPaths();
        }
        if (sdcards != null) {
            BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
            int typeDefault = settings.mDefaultSDCardType;
            // Only the first two paths are compared. Example: for ["/storage/sdcard0/ext",
            // "/storage/sdcard0"], the parent of the first path equals the second, so the two are
            // swapped to put the parent first and indexedTypes is set. Below, the parent then gets
            // type 1 and the child type 2.
            if (sdcards.length >= 2) {
                String path1 = new File(sdcards[0]).getParent();
                String path2 = new File(sdcards[1]).getParent();
                if (sdcards[0].equalsIgnoreCase(path2)) {
                    indexedTypes = true;
                } else if (sdcards[1].equalsIgnoreCase(path1)) {
                    String tmp = sdcards[0];
                    sdcards[0] = sdcards[1];
                    sdcards[1] = tmp;
                    indexedTypes = true;
                }
            }
            boolean hasDefaultPath = false;// 是否找到与默认类型相同的卡
            for (int i = 0; i < sdcards.length; i++) {
                if (!TextUtils.isEmpty(sdcards[i])) {
                    String path = sdcards[i];
                    boolean mounted;
                    // A mount point listed in /proc/mounts counts. A path the table does not list
                    // (the host's table when the app runs on a host) counts if it exists and can
                    // be written.
                    if (MountPointReader.INSTANCE.isMountsAvailable()
                            && MountPointReader.INSTANCE.isWritableMount(path)) {
                        mounted = true;
                    } else {
                        File file = new File(path);
                        mounted = file.exists() && file.canWrite();
                    }
                    if (mounted) {
                            StatFs stat = null;
                            // If StatFs fails or reports zero blocks, the path is not a usable
                            // volume and is skipped.
                            try {
                                stat = new StatFs(sdcards[i]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            if (stat.getBlockCount() == 0) {
                                continue;
                            }
                            long blockSize = stat.getBlockSize();
                            StorageVolume vol = new StorageVolume();
                            vol.setPath(sdcards[i]);
                            // Sizes are block count times block size, and the long blockSize makes
                            // the product a long. Example: 1,000,000 blocks of 4096 bytes give
                            // 4,096,000,000 bytes.
                            vol.setTotalSize(stat.getBlockCount() * blockSize);
                            vol.setFreeSize(stat.getAvailableBlocks() * blockSize);
                            vol.markMounted();
                            if (indexedTypes) {
                                vol.setType(i + 1);// 类型顺序为i+1,0为默认没设置类型，这里赋值把默认值留空
                            } else {
                                vol.detectType();
                            }
                            // A volume whose type equals the saved one is selected. If several
                            // match, selectedVolume ends up as the last of them.
                            if (vol.getType() == typeDefault) {
                                vol.setSelected(true);
                                selectedVolume = vol;

                                hasDefaultPath = true;
                            }
                            if (volumes == null) {
                                volumes = new ArrayList<StorageVolume>();
                            }

                            // Listeners are told of each newly added volume; a path already
                            // present is not added again.
                            if (!containsVolume(vol)) {
                                volumes.add(vol);
                                notifyListeners(MoreDialog.VOLUME_ADDED);
                            }
                    }

                }
            }
            // With no saved type, hasDefaultPath stays false, since every assigned type is 1 or
            // higher. The list is sorted largest free space first, and its head is selected, which
            // also saves that volume's type.
            if (typeDefault == 0) { // not set default sd card.
                if (volumes != null && !volumes.isEmpty() && !hasDefaultPath) {
                    Collections.sort(volumes, new FreeSpaceComparator());
                    selectVolume(volumes.get(0));
                }
            }

            if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                findExternalRoots();
            }
        }
    }

    /**
     * Returns null when the type 2 volume already has an Android/data/<package> directory.
     * Otherwise it calls Context.getExternalFilesDirs(null) by reflection and returns the parent
     * of each non-null entry, that is, each storage's Android/data/<package> directory. Reflection
     * errors are printed and give null.
     */
    private String[] findExternalRoots() {
        String[] result = null;
        Context context = AppContext.getContext();
        StorageVolume external = null;
        if (volumes != null) {
            for (StorageVolume vol : volumes) {
                if (vol.getType() == 2) {
                    external = vol;
                    break;
                }
            }
        }
        if (external != null) {
            if (new File(
                    external.getPath() + "/" + "Android/data/" + context.getPackageName()).exists()) {
                return result;
            }
        }
        Method method = null;
        try {
            method = context.getClass().getMethod("getExternalFilesDirs", new Class[] {
                    String.class
            });
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
        File[] dirs = null;

        if (method != null) {
            try {
                dirs = (File[]) method.invoke(context, new Object[] {
                    null
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        if (dirs != null) {
            // Null entries stand for unavailable storage; the first pass counts the others so the
            // array is sized exactly and has no gaps.
            int n = 0;
            for (File dir : dirs) {
                if (dir != null) {
                    n++;
                }
            }
            result = new String[n];
            n = 0;
            for (File f : dirs) {
                if (f != null) {
                    result[n++] = f.getParent();
                }
            }
        }
        return result;
    }

    public final void addListener(StorageListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<StorageListener>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final StorageVolume getSelectedVolume() {
        return selectedVolume;
    }

    public final boolean hasVolumes() {
        int volCount = volumes == null ? 0 : volumes.size();
        return volCount != 0;
    }


    public final boolean isSelectedSpaceEnough() {
        // False when nothing is selected.
        return selectedVolume != null && selectedVolume.hasEnoughSpace();
    }

    public final long getSelectedFreeSize() {
        // Gives 0 when nothing is selected.
        return selectedVolume == null ? 0 : selectedVolume.getFreeSize();
    }

}
