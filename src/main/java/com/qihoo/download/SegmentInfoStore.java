/*
 * Tracks the remaining byte range of each download thread, keyed by thread index. It converts the
 * set to and from a JSON array of index, startPos and endPos objects so progress can be saved and
 * resumed. Writers call addSegment to create ranges and advanceStartPos as bytes land, and
 * isSegmentCompleted reports whether a thread has nothing left.
 */
package com.qihoo.download;

import android.text.TextUtils;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SegmentInfoStore {
    private SparseArray<SegmentInfo> segments;
    /**
     * 当前状态区域是否已被停止
     */
    private volatile boolean stopped;

    /**
     * segmentCount only sets the initial capacity; any index can be added later.
     */
    public SegmentInfoStore(int segmentCount) {
        segments = new SparseArray<>(segmentCount);
    }

    public final SegmentInfo getSegment(int threadIndex) {
        return segments.get(threadIndex);
    }

    /**
     * Unknown indices are ignored, so progress reported for a thread without a segment is not
     * recorded.
     */
    public final void advanceStartPos(int index, long size) {
        SegmentInfo info = segments.get(index);
        if (info != null) {
            info.startPos += size;
        }
    }

    /**
     * 添加断点区域
     *
     * @param index    线程索引
     * @param startPos 设置起始位置
     * @param endPos   设置结束位置
     */
    public final void addSegment(int index, long startPos, long endPos) {
        SegmentInfo info = new SegmentInfo(this);
        info.index = index;
        info.endPos = endPos;
        info.startPos = startPos;
        // put replaces any segment already stored under the same index.
        segments.put(index, info);
        new StringBuilder("addSegmentInfo index: ").append(index)
                .append(", oldStartPos: ").append(info.startPos)
                .append(", newStartPos: ").append(startPos)
                .append(", endPosition: ").append(endPos);
    }

    /**
     * Returns null when stopped, when there are no segments or on a JSON error, so callers must
     * treat null as nothing to save.
     */
    public final String serialize() {
        new StringBuilder("serialization() start: isStop: ").append(stopped);
        try {
            if (!stopped && segments != null && segments.size() > 0) {
                JSONArray array = new JSONArray();
                // Segments are looked up by key i for i from 0 to size-1, which matches the stored
                // entries when indices run 0, 1, 2 and so on; a key with no segment is skipped.
                for (int i = 0; i < segments.size(); i++) {
                    SegmentInfo info = segments.get(i);
                    if (info != null) {
                        JSONObject obj = new JSONObject();
                        obj.put("index", info.index);
                        obj.put("startPos", info.startPos);
                        obj.put("endPos", info.endPos);

                        array.put(obj);
                    } else {
                        new StringBuilder("serialization() i: ").append(i).append(", info: ").append(info);
                    }
                }
                return array.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Merges the parsed entries into the current map, overwriting equal indices, and missing
     * fields read as 0. Returns true only for a non-empty, well-formed array. On a JSON error,
     * entries already put stay in the store.
     */
    public final boolean restore(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        SegmentInfo segmentInfo = new SegmentInfo(this);
                        segmentInfo.index = jsonObject.optInt("index");
                        segmentInfo.startPos = jsonObject.optLong("startPos");
                        segmentInfo.endPos = jsonObject.optLong("endPos");
                        segments.put(segmentInfo.index, segmentInfo);
                    }

                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final boolean isSegmentCompleted(int threadId) {
        // Negative ids, an empty store and unknown ids all report false, the same result as an
        // unfinished range.
        if (segments == null || segments.size() <= 0 || threadId < 0) {
            return false;
        }
        SegmentInfo info = segments.get(threadId);
        if (info == null) {
            return false;
        } else {
            return info.isComplete();
        }
    }
}
