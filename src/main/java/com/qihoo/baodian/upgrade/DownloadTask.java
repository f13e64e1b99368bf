/*
 * Adapts a DownloadRequest to the library download task: the url becomes fileKey, the request path
 * the save path, and an md5 of the path the key under which FileRecordCache keeps the expected
 * length. On each server response it compares that stored length with the reported total. On a
 * mismatch it deletes the partial file and starts over from zero, and in both cases it passes the
 * response to an UpgradeCallback listener. Equality and hashing use only fileKey, and a task also
 * equals its url as a String, so lookups by url find it.
 */
package com.qihoo.baodian.upgrade;


import com.qihoo.download.ContentInfo;
import com.qihoo.download.DownloadThread;
import com.qihoo.util.Md5Utils;

public final class DownloadTask extends com.qihoo.download.DownloadTask {
    public int notificationId;
    public int progress;
    private String key;
    public DownloadRequest request;
    public long localLength;

    /**
     * A null request leaves every field at its default, so getKey returns null.
     */
    public DownloadTask(DownloadRequest request) {
        super();
        if (request != null) {
            this.request = request;
            this.fileKey = request.url;
            this.savePath = request.filePath;
            this.key = Md5Utils.md5(savePath.getBytes());
            // A failed download is not retried.
            this.retryCount = 0;
        }
    }

    public final String getKey() {

        return key;
    }

    @Override
    protected String createSavePath() {
        return savePath;
    }

    @Override
    protected void startThreads() {
        // Every start uses exactly one source, the request url.
        clearUrls();
        addUrl(fileKey);
        prepareDownload();
    }

    @Override
    public void onResponse(DownloadThread downloadThread, ContentInfo contentInfo) {
        long length = contentInfo.getTotalSize();
        new StringBuilder("onResponseReturned length: ").append(length)
                .append(", mLocalContentLength: ").append(localLength)
                ;
        // With 5000 stored and 6000 reported, the partial file belongs to an older build and is
        // thrown away; a stored length of 0 means nothing is known, so the response is accepted.
        if (localLength > 0 && localLength != length) {
            deleteDownload();
            finishedSize = 0;
            prepareDownload();
        } else {
            super.onResponse(downloadThread, contentInfo);
        }
        // Runs after either branch, so BaseDownloadManager can store the new length.
        if (statusListener != null && statusListener instanceof UpgradeCallback) {
            ((UpgradeCallback) statusListener).onResult(this, contentInfo);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts a url String or another task and compares it with this fileKey; anything else,
        // or a null key on the other side, is unequal.
        if (obj == null || (!(obj instanceof String) && !(obj instanceof DownloadTask))) {
            return false;
        }
        String tempKey = null;
        if (obj instanceof String) {
            tempKey = (String) obj;
        } else {
            tempKey = ((DownloadTask) obj).fileKey;
        }
        if (tempKey != null) {
            return tempKey.equals(this.fileKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fileKey == null) ? 0 : fileKey.hashCode());
        return result;
    }

}
