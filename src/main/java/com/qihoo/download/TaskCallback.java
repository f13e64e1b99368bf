package com.qihoo.download;

/**
 * Callbacks for a task becoming waiting, started or stopped.
 */
public interface TaskCallback {
    void onTaskWaiting(BaseDownloadTask task);

    void onTaskStarted(BaseDownloadTask task);

    void onTaskStopped(BaseDownloadTask task);
}
