/*
 * Sizes and partial-content flag taken from an HTTP response, plus the finished size that the
 * multi-thread task fills in before passing the response on.
 */
package com.qihoo.download2;

public final class ResponseInfo {

    // Content-Length : 本次下载数据大小
    private long contentLength;

    // 下载内容总大小
    private long totalSize;

    // 是否Partial
    private boolean partial;

    // 新建多线程段任务后估算的已下载总大小
    private long finishedSize;

    public ResponseInfo(long contentLength, long totalSize, boolean isPartial) {
        this.contentLength = contentLength;
        this.totalSize = totalSize;
        this.partial = isPartial;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * MultiThreadDownloadTask sets this from its segment sums before it notifies the response.
     */
    void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public boolean isPartial() {
        return partial;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    /**
     * finishedSize is left out of this text.
     */
    @Override
    public String toString() {
        return new StringBuilder().append(" mContentLength: ").append(contentLength)
                .append(", mTotalSize: ").append(totalSize).append(", mIsPartial: ").append(
                        partial).toString();
    }
}
