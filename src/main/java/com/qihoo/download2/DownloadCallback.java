/*
 * Listener told when a download task's status, downloaded size or speed changes.
 */
package com.qihoo.download2;

public interface DownloadCallback {
    void onTaskStatusChanged(BaseDownloadTask task);

    void onTaskDownloadSizeChanged(BaseDownloadTask task);

    void onTaskSpeedChanged(BaseDownloadTask task);
}
