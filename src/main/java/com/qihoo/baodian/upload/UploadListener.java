/*
 * Callbacks through which an upload task reports status changes and byte progress.
 */
package com.qihoo.baodian.upload;

import com.qihoo.baodian.model.HttpUploadFileInfo;

public interface UploadListener {
    void onStatusChanged(UploadTask task, HttpUploadFileInfo info);

    void onProgressChanged(UploadTask task, HttpUploadFileInfo info);
}
