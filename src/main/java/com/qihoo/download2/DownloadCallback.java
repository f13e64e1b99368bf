package com.qihoo.download2;

public interface DownloadCallback {
    void onStart(BaseDownloadTask task);

    void onSuccess(BaseDownloadTask task);

    void onError(BaseDownloadTask task);
}
