/*
 * Callbacks from AppUpdateManager for download percent and for the end of a download.
 */
package com.qihoo.baodian.upgrade;

public interface UpdateListener {
    void onProgress(int progress);

    void onDownloadFinished(DownloadRequest request, final boolean success);
}
