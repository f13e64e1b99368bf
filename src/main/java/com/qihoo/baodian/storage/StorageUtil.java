/*
 * Lists storage volume paths by calling StorageManager's getVolumePaths through reflection,
 * dropping USB drive paths. When that call is unavailable or fails, it falls back to the primary
 * external storage directory. getVolumePaths resolves the manager and the method again on every
 * call before invoking it.
 */
package com.qihoo.baodian.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.qihoo.app.AppContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class StorageUtil {
    
    private static StorageUtil instance = null;
    
    public static StorageUtil getInstance(){
        if (instance == null) {
            instance = new StorageUtil();
        }
        return instance;
    }
    
    private StorageManager storageManager;
    
    private Method volumePathsMethod;
    
    private StorageUtil(){
        storageManager = null;
        volumePathsMethod = null;
    }
    
    /**
     * Returns true only when getVolumePaths was found; with a null context the fields keep their
     * previous values.
     */
    @SuppressLint("InlinedApi")
    private boolean initStorageManager(Context context){
        boolean ret = false;
        if (context!=null) {
            storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                volumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
                ret = true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    
    @SuppressLint("DefaultLocale")
    public final String[] getVolumePaths(){
        String[] volumePaths = null;
        initStorageManager(AppContext.getContext());
        boolean volumePathAvail = false;
        if (storageManager!=null&&volumePathsMethod!=null) {
            volumePathAvail = true;
        }
        try {
            // Reflection errors are printed and leave volumePaths null, which triggers the
            // fallback below.
            volumePaths  = volumePathAvail  ? (String[]) volumePathsMethod.invoke(storageManager) : null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if (volumePaths != null) {
            ArrayList<String> tmp = new ArrayList<String>();
            // Drops any path containing usb or udisk in any case. If every path is dropped, the
            // result is an empty array rather than null, so the fallback does not run.
            for (int i = 0; i < volumePaths.length; i++) {
                // 过滤U盘路径
                if (volumePaths[i].toLowerCase().contains("usb")||volumePaths[i].toLowerCase().contains("udisk")) {
                    continue;
                }
                tmp.add(volumePaths[i]);
            }
            volumePaths = tmp.toArray(new String[tmp.size()]);
        }

        // Null is returned only when reflection gave nothing and the primary external storage is
        // not mounted.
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
