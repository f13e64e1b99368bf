/*
 * Base for a DownloadCallback that holds a list of listeners and a task count. startTask marks a
 * task as downloading, and each notify method walks the list while holding its monitor.
 */
package com.qihoo.download2;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTaskListener implements DownloadCallback {
    protected List<Object> listeners = new ArrayList();
    protected int taskCount;

    protected final void notifyStatusChanged() {
        if (listeners != null) {
            synchronized (listeners) {
                for (Object obj : listeners) {

                }
            }
        }
    }

    protected void startTask(BaseDownloadTask task) {
        // A null task is ignored; for a MultiUrlDownloadTask, setDownloading also launches its
        // threads.
        if (task != null) {
            task.setDownloading();
        }
    }

    protected final void notifyDownloadSizeChanged() {
        if (listeners != null) {
            synchronized (listeners) {
                for (Object obj : listeners) {

                }
            }
        }
    }

    protected final void notifySpeedChanged() {
        if (listeners != null) {
            synchronized (listeners) {
                for (Object obj : listeners) {

                }
            }
        }
    }
}
