/*
 * Describes one storage volume: its path, sizes, type (1 or 2) with a label, and whether it is
 * selected. Selecting a volume writes its type to the app settings, and the free size decides
 * whether the volume has enough space.
 */
package com.qihoo.baodian.storage;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.settings.SettingsStore;

/**
 * SDcard信息类
 * 
 * 
 */

public final class StorageVolume implements Comparable {

	private String typeLabel;

	private int type;

	public final int getType() {
		return type;
	}

	private int sdkVersion;

	private long totalSize;

	private long freeSize;

	private String path;

	// 类型1为内置卡，2为外置卡
	public final void setType(int type) {
		this.type = type;
		// Only 1 and 2 set a label; any other type leaves the previous label in place.
		if (type == 1) {
			this.typeLabel = "\u5185\u7f6e\u5361";
		} else if (type == 2) {
			this.typeLabel = "\u5916\u7f6e\u5361";
		}
	}

	private boolean mounted;

	private boolean selected;

	private boolean enoughSpace;

	/**
	 * 50 MiB, or 52,428,800 bytes. It is read only when setFreeSize runs, so changing it later
	 * does not update volumes already measured.
	 */
	public static long lowSpaceThreshold = 50L * 1024 * 1024; // threshold,
																// bytes

	public StorageVolume() {
		sdkVersion = Build.VERSION.SDK_INT;
	}

	public final void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
		// Saves the current type, so setType or detectType must run before selecting.
		if (selected) {
			BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
			settings.mDefaultSDCardType = type;
			settings.sync();
		}
	}

	@SuppressLint("NewApi")
	public final void detectType() {
		boolean removable = true;
		int typeExt = 2;
		int typeInt = 1;
		// At API 8 and below, the primary storage is assumed to be removable.
		if (sdkVersion > Build.VERSION_CODES.FROYO) {
			removable = Environment.isExternalStorageRemovable();
			if (removable) {
				typeExt = 2;
				typeInt = 1;
			} else {
				typeExt = 1;
				typeInt = 2;
			}
		}
		// A path matches the primary external storage when it equals that path ignoring case or
		// ends with it; path must be set first. Example: with /storage/emulated/0 as primary and
		// not removable, that path gets type 1 and /storage/extSdCard gets type 2; if the primary
		// is removable, the types are swapped.
		if(!path.equalsIgnoreCase(Environment.getExternalStorageDirectory().getPath())&&!path.endsWith(Environment.getExternalStorageDirectory().getPath())){
            type = typeInt;
		}
		else {
		    type = typeExt;
		}

		if (type == 2) {
			typeLabel = "\u5916\u7f6e\u5361";
		} else {
			typeLabel = "\u5185\u7f6e\u5361";
		}
	}

	public final void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
		enoughSpace = freeSize >= lowSpaceThreshold; // 50M,
	}

	public final boolean hasEnoughSpace() {
		return enoughSpace;
	}

	@Override
	public final int compareTo(Object another) {
		StorageVolume vol = (StorageVolume) another;
		// Ascending by free size, the reverse order of FreeSpaceComparator.
		return freeSize < vol.freeSize ? -1 : (freeSize > vol.freeSize ? 1 : 0);
	}

	public final long getFreeSize() {
		return freeSize;
	}

	public final String getPath() {
		return path;
	}

	public final void markMounted() {
		mounted = true;
	}
}
