/*
 * Callbacks a DownloadThread makes from its own thread: success, failure with a code, byte
 * progress and server response details.
 */
package com.qihoo.download;

public interface DownloadThreadListener
{

    void onThreadSuccess(DownloadThread thread);
    
    void onThreadFail(DownloadThread thread, int errorCode);
    
    void onThreadProgress(DownloadThread thread, long downloadedSize);
    
    void onResponse(DownloadThread thread, ContentInfo contentInfo);
    
}
