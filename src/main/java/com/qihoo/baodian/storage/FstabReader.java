/*
 * Finds storage mount paths by parsing vold.fstab under the system root directory. If that yields
 * nothing, it falls back to MountPointReader's writable mounts and then to the primary external
 * storage directory. getMountPaths does all the work, and the entries list is instance state that
 * is reset on each call.
 */
package com.qihoo.baodian.storage;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Fstab文件读取类
 * 
 *
 */
public final class FstabReader {

    private static FstabReader instance;

    /**
     * Index of the mount-point column in a space-split fstab line.
     */
    private final int pathColumn;

    /**
     * vold.fstab中挂载行的标记
     */
    public final String devMountToken;

    private ArrayList<String> entries;

    private final File fstabFile;

    public FstabReader() {
        devMountToken = "dev_mount";
        pathColumn = 2;
        entries = new ArrayList<String>();
        // Resolves to etc/vold.fstab below Environment.getRootDirectory().
        fstabFile = new File(new StringBuilder(String.valueOf(
                Environment.getRootDirectory().getAbsoluteFile())).append(File.separator).append(
                ("etc")).append(File.separator).append(("vold.fstab")).toString());
    }

    public final static FstabReader getInstance() {
        if (instance == null) {
            instance = new FstabReader();
        }
        return instance;
    }

    public final String[] getMountPaths() {
        String[] volumePaths = null;

        try {
            entries.clear();
            // An IOException, such as a missing file, is printed and leaves entries empty or
            // partial, so the fallbacks below still run.
            BufferedReader reader = new BufferedReader(new FileReader(fstabFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Keeps uncommented lines that contain dev_mount and do not mention usb in any
                // case; one leading space is stripped so the split below lines up.
                if (!line.startsWith("#")&&!line.toLowerCase().contains("usb")) {
                    if (line.contains(devMountToken)) {
                        if (line.startsWith(" ")) {
                            line = line.substring(1);
                        }
                        entries.add(line);
                    }
                }
            }
            reader.close();
            entries.trimToSize();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (!entries.isEmpty()) {
            ArrayList<String> tmp = new ArrayList<String>();
            for (int i = 0; i < entries.size(); i++) {
                String[] fields = entries.get(i).split(" ");
                // Example: "dev_mount sdcard /mnt/sdcard auto /devices/x" splits so that index 2
                // is "/mnt/sdcard", which starts with a slash and is kept. Splitting on a single
                // space means repeated spaces produce empty fields that shift the columns.
                if (fields.length > pathColumn && fields[pathColumn].startsWith("/")) {
                    tmp.add(fields[pathColumn]);
                }
            }
            if (!tmp.isEmpty()) {
                volumePaths = tmp.toArray(new String[tmp.size()]);
            }
        }
        // The result is null only when fstab, /proc/mounts and a mounted primary external storage
        // all yield nothing.
        if (volumePaths == null) {
            volumePaths = MountPointReader.INSTANCE.getWritableMounts();
        }

        if (volumePaths == null) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                volumePaths = new String[] {
                    Environment.getExternalStorageDirectory().getPath()
                };
            }
        }
        return volumePaths;
    }
}
