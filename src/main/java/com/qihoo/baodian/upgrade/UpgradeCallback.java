/*
 * Extends TaskCallback with a callback that receives a DownloadTask and its ContentInfo.
 */
package com.qihoo.baodian.upgrade;

import com.qihoo.download.ContentInfo;
import com.qihoo.download.TaskCallback;

public interface UpgradeCallback extends TaskCallback {
    void onResult(DownloadTask downloadTask, ContentInfo contentInfo);
}
