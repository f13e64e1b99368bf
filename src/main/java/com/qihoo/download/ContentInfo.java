/*
 * Holds what a response reported: content length, total size and whether it is partial, all fixed
 * at construction. finishedSize is filled in afterwards by package code; SegmentedDownloadTask
 * sets it before passing the object to notifyResponse.
 */
package com.qihoo.download;

public final class ContentInfo {
    private boolean partial;
    private long contentLength;
    private long totalSize;
    private long finishedSize;

    public ContentInfo(long contentLength, long totalSize, boolean isPartial) {
        this.contentLength = contentLength;
        this.totalSize = totalSize;
        this.partial = isPartial;
    }

    public final long getTotalSize() {
        return this.totalSize;
    }

    final void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public final boolean isPartial() {
        return this.partial;
    }

    public final long getFinishedSize() {
        return this.finishedSize;
    }

    @Override
    public final String toString() {
        // The text leaves out finishedSize.
        StringBuilder buffer = new StringBuilder(" mContentLength: ").append(this.contentLength);
        buffer.append(", mTotalSize: ").append(this.totalSize).append(", mIsPartial: ").append(this.partial);
        return buffer.toString();
    }
}
