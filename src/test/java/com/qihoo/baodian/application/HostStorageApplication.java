package com.qihoo.baodian.application;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The app under Robolectric, on a simulated device whose primary storage is mounted: it lies in
 * Robolectric's external storage folder on the host's disk and reports that disk's sizes. Set up
 * before BDApplication.onCreate, where SDCardManager looks for volumes.
 */
public class HostStorageApplication extends BDApplication {

    @Override
    public void onCreate() {
        File dir = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", dir, "primary", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        ShadowStatFs.registerStats(dir, blocks(dir.getTotalSpace()), blocks(dir.getFreeSpace()),
                blocks(dir.getUsableSpace()));
        super.onCreate();
    }

    private static int blocks(long bytes) {
        return (int) Math.min(bytes / ShadowStatFs.BLOCK_SIZE, Integer.MAX_VALUE);
    }
}
