/*
 * Callbacks from a DownloadThread to its owner: success, failure with an error code, progress in
 * bytes, and a returned response.
 */
package com.qihoo.download2;

public interface ThreadListener {
    void onThreadSuccess(DownloadThread downloadThread);

    void onThreadFail(DownloadThread downloadThread, int errorCode);

    void onThreadProgress(DownloadThread downloadThread, long deltaSize);

    void onResponseReturned(DownloadThread downloadThread, ResponseInfo info);
}
