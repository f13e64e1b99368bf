/*
 * Holds one download thread's byte range; startPos moves forward as data is written, and the range
 * counts as done once startPos passes endPos.
 */
package com.qihoo.download;

final class SegmentInfo {

    public int index;
    /**
     * 当前线程的开始地址
     */
    public long startPos;
    /**
     * 当前线程的结束地址
     */
    public long endPos;
    final SegmentInfoStore owner;

    SegmentInfo(SegmentInfoStore infoStore) {
        owner = infoStore;
    }

    public final boolean isComplete() {
        // The range is inclusive: with startPos 0 and endPos 99, advancing by 100 gives 100 > 99,
        // which means complete.
        return startPos > endPos;
    }

    @Override
    public final String toString() {
        return "mIndex: " + index + ", mStartPosition: " + startPos + ", mEndPosition: " + endPos;
    }
}
