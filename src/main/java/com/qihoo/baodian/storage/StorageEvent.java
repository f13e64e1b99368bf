package com.qihoo.baodian.storage;

/**
 * A volume became usable; StorageDirs then rebuilds its directories on it.
 */
public final class StorageEvent {
    public static final int MOUNTED = MoreDialog.VOLUME_SELECTED;
}
