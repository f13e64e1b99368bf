/*
 * Base for a dispatcher that is itself the TaskCallback for its tasks and keeps an ArrayList of
 * DownloadObserver instances.
 */
package com.qihoo.download;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadDispatcher implements TaskCallback
{
    
    protected List<DownloadObserver> listeners;
    
    protected int concurrency;
    
    public DownloadDispatcher() {
        listeners = new ArrayList<DownloadObserver>();
    }

    /**
     * Copies the observers into an array while holding the list's lock, so the copy can be walked
     * without the lock; it returns null only when the list is null.
     */
    private DownloadObserver[] copyListeners() {
        DownloadObserver[] array = null;
        if (listeners != null) {
            synchronized (listeners) {
                array = new DownloadObserver[listeners.size()];
                listeners.toArray(array);
            }
        }
        return array;
    }
    
    protected final void notifyStatusChanged() {
        if (listeners != null) {
            copyListeners();
        }
    }
    
    protected final void notifyDownloadSizeChanged() {
        if (listeners != null) {
            copyListeners();
        }
    }
    
    protected final void notifySpeedChanged() {
        if (listeners != null) {
            copyListeners();
        }
    }
    
    /**
     * A null task is ignored; otherwise the task's own startDownload decides what happens.
     */
    protected void startTask(BaseDownloadTask task) {
        if (task != null) {
            task.startDownload();
        }
    }
    
}
