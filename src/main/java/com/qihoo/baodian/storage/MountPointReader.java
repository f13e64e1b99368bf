/*
 * Reads /proc/mounts to list mount points, either all of them or only FAT and FUSE mounts, and
 * answers whether a path is one of them. isMountsAvailable sets the file that readMounts reads, so
 * it must be called before the other methods. Each query rereads the file into the shared
 * mountPaths list.
 */
package com.qihoo.baodian.storage;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Mount文件读取类
 * 
 *
 */
public enum MountPointReader {
    
    INSTANCE;
    
    private ArrayList<String> mountPaths = new ArrayList<String>();

    /**
     * Stays null until isMountsAvailable runs; reading a null file fails inside the try and leaves
     * mountPaths empty.
     */
    private File mountsFile = null;

    private void readMounts(boolean filter){
    	try {
	        mountPaths.clear();
	        BufferedReader reader = new BufferedReader(new FileReader(mountsFile));
	        String line = null;
	        // Each line is split on spaces and field 1, the mount point, is taken: "/dev/block/x
	        // /mnt/sdcard vfat rw 0 0" gives "/mnt/sdcard". With filter on, lines mentioning
	        // secure or asec are dropped, and only lines containing fat or fuse are kept.
	        while ((line = reader.readLine()) != null) {
                if (filter) {
                    if (!line.contains("secure")&&!line.contains("asec")){
                        if(line.contains("fat")) {
                            String[] fields = line.split(" ");
                            if (fields != null&&fields.length>1) {
                                mountPaths.add(fields[1]);
                            }
                        }
                        else if (line.contains("fuse")) {
                            String[] fields = line.split(" ");
                            if (fields != null&&fields.length>1) {
                                mountPaths.add(fields[1]);
                            }
                        }
                    }
                }
                else {
                    String[] fields = line.split(" ");
                    if (fields != null&&fields.length>1) {
                        mountPaths.add(fields[1]);
                    }
                }
	        }
	        reader.close();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    public final boolean isMountsAvailable(){
    	mountsFile = new File("/proc/mounts");
    	return (mountsFile != null && mountsFile.exists());
    }
    
    /**
     * 判断是否包含路径
     */
    public final boolean isWritableMount(String path) {
        boolean writable = false;
        readMounts(false);
        if (!mountPaths.isEmpty()) {
        	if (mountPaths.contains(path)) {
        		writable = true;
        	}
        	else {
				// On API 23 only, a path one level below a listed mount point also counts when it
				// is writable, such as /storage/emulated/0 under /storage/emulated.
				if (Build.VERSION.SDK_INT==Build.VERSION_CODES.M) {
					File file = new File(path);
	        		if (mountPaths.contains(file.getParent())&&file.canWrite()) {
	        			writable = true;
					}
				}
			}
        }
        
        return writable;
    }
    
    /**
     * 返回路径列表
     */
    public final String[] getWritableMounts() {
        // Returns only the filtered mounts that the app can both read and write, or null when none
        // qualify.
        String[] mounts = null;
        readMounts(true);
        ArrayList<String> tmp = new ArrayList<String>();
        for (String path : mountPaths) {
            File file = new File(path);
            if (file.canWrite()&&file.canRead()) {
                tmp.add(path);
            }
        }
        if (!tmp.isEmpty()) {
            mounts = tmp.toArray(new String[tmp.size()]);
        }
        return mounts;
    }
    
    
}
