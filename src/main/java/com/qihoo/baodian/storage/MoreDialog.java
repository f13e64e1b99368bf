package com.qihoo.baodian.storage;

/**
 * Storage events that SDCardManager sends to its StorageListeners.
 */
public final class MoreDialog {
    public static final int VOLUME_ADDED = 1;
    public static final int VOLUME_SELECTED = 2;
}
