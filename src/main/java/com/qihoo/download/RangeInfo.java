/*
 * Holds the settings for an HTTP byte-range download: whether ranges are enabled, the start and
 * end bytes, where -1 means unset, and an expected file size. buildRangeHeader turns a byte offset
 * and the end into a Range header value.
 */
package com.qihoo.download;

/**
 * 
 * Briefing: 支持HTTP协议的断点续传下载，该信息属于响应Http协议的一部分.
 *
 */
public final class RangeInfo {

    private boolean supportRange = false; // 是否支持断点续传

    private long rangeFrom = -1; // 下载起点

    /**
     * -1 leaves the range open-ended in the header.
     */
    private long rangeEnd = -1; // 下载终点

    private long fileSize = 0;

    public final boolean isSupportRange() {
        return supportRange;
    }

    /**
     * 设置下载需要支持HTTP的断电续传下载.
     */
    public final void enableRange() {
        this.supportRange = true;
    }

    public final long getRangeFrom() {
        return rangeFrom;
    }

    public final void setRangeFrom(long rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    public final long getRangeEnd() {
        return rangeEnd;
    }

    public final void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public final long getFileSize() {
        return fileSize;
    }

    /**
     * For example, 5952 with rangeEnd 9999 gives "bytes=5952-9999", with rangeEnd -1 gives
     * "bytes=5952-", and any offset below 0 gives an empty string.
     */
    public final String buildRangeHeader(long curDownLoadedSize) {
        String rangeHeader = "";
        if (curDownLoadedSize > -1) {
            rangeHeader = "bytes=" + curDownLoadedSize + "-";
            if (rangeEnd > -1) {
                rangeHeader += rangeEnd;
            }
        }
        return rangeHeader;
    }

    @Override
    public final String toString() {
        String rangeHeader = "";
        if (rangeFrom > -1) {
            rangeHeader = "bytes=" + rangeFrom + "-";
            if (rangeEnd > -1) {
                rangeHeader += rangeEnd;
            }
        }
        // Only the three range fields appear in the returned text.
        return "mSupportRange: " + supportRange + ", mRangeFrom: " + rangeFrom + ", mRangeEnd: " + rangeEnd;
    }

}
