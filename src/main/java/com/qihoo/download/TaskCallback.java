package com.qihoo.download;

/**
 * Callbacks for a change in a task's status, downloaded size or speed.
 */
public interface TaskCallback {
    void onTaskStatusChanged(BaseDownloadTask task);

    void onTaskDownloadSizeChanged(BaseDownloadTask task);

    void onTaskSpeedChanged(BaseDownloadTask task);
}
