/*
 * Keeps one ScanTask per directory path, so repeated requests for the same path share one scan and
 * its results. requestScan reuses a task or starts a new one. restartScan discards the old task
 * and starts afresh. cancelScan detaches a task's listeners.
 */
package com.qihoo.baodian.scan;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 扫描任务管理类
 */
public final class ScanTaskManager {
    
    private static volatile ScanTaskManager instance = null;
    
    public static ScanTaskManager getInstance(){
        if (instance == null) {
            instance = new ScanTaskManager();
        }
        return instance;
    }
    
    /**
     * Entries stay after a scan finishes, so a later requestScan for the same path gets the stored
     * results without rescanning.
     */
    private HashMap<String, ScanTask> tasks;
    
    ScanTaskManager(){
        tasks = new HashMap<String, ScanTask>();
    }
    
    /**
     * The task is forgotten and its listeners are dropped, but it is not cancelled here, so it
     * runs on and reports to no one.
     */
    public final void cancelScan(String path){
        if (!TextUtils.isEmpty(path)) {
            ScanTask task = tasks.get(path);
            if (task!=null) {
                tasks.remove(path);
                task.clearListeners();
            }
        }
    }
    
    public final synchronized void requestScan(String path, ScanListener listener){
        if (!TextUtils.isEmpty(path)) {
            ScanTask task = tasks.get(path);
            if (task!=null) {
                task.addListener(listener);
            }
            else {
                task = new ScanTask();
                task.addListener(listener);
                task.executeTask(path);
                tasks.put(path, task);
            }
        }
        else {
            // An empty path is answered at once with null rather than a list.
            listener.onScanComplete(null);
        }
    }
    
    /**
     * 强制刷新
     */
    public final synchronized void restartScan(String path, ScanListener listener){
        if (!TextUtils.isEmpty(path)) {
            ScanTask task = tasks.get(path);
            tasks.remove(path);
            if (task!=null) {
                task.clearListeners();
            }
            requestScan(path, listener);
        }
        else {
            listener.onScanComplete(null);
        }
    }
}
