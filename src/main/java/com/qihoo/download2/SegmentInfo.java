/*
 * One segment's byte range, whose startPosition moves forward as bytes arrive.
 */
package com.qihoo.download2;

final class SegmentInfo {
	public int index;

	public long startPosition;

	public long endPosition;

	final SegmentManager owner;

	SegmentInfo(SegmentManager mgr) {
		owner = mgr;
	}

    /**
     * endPosition is inclusive: start 0 and end 99 count as finished once start reaches 100.
     */
    public final boolean isFinished() {
        return startPosition > endPosition;
    }

	@Override
	public final String toString() {
		StringBuilder buff = new StringBuilder();

		buff.append("mIndex: ");
		buff.append(index);

		buff.append(", mStartPosition: ");
		buff.append(startPosition);

		buff.append(", mEndPosition: ");
		buff.append(endPosition);

		return buff.toString();
	}
}
