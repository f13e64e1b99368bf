/*
 * Tracks the byte range of each download segment in a SparseArray keyed by segment index, and
 * saves or restores them as a JSON array of objects with index, startPos and endPos. Segments come
 * from putSegment or restoreSegments. advanceSegment moves a segment's start forward as data
 * arrives, and isSegmentDone reports when start has passed end. After stop(), serializeSegments
 * returns null, so no later state is saved.
 */
package com.qihoo.download2;

import android.text.TextUtils;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SegmentManager {
	private SparseArray<SegmentInfo> segments;
	/**
	 * Set by stop(), possibly from another thread; only serializeSegments reads it.
	 */
	private volatile boolean stopped;

	public SegmentManager(int capticity) {
        segments = new SparseArray<SegmentInfo>(capticity);
	}

	public final SegmentInfo getSegment(int threadId) {
        return segments.get(threadId);
	}

    public final void stop() {
        stopped = true;
    }

	/**
	 * deltaSize is a delta added to startPosition. Unknown indexes are ignored.
	 */
	public final void advanceSegment(int index, long deltaSize) {
		SegmentInfo segment = segments.get(index);
        if (segment != null) {
        	segment.startPosition += deltaSize;
        }
	}

	/**
	 * Replaces any segment already stored under index. The positions are stored unchanged.
	 */
	public final void putSegment(int index, long startPosition, long endPosition) {
        SegmentInfo segment = new SegmentInfo(SegmentManager.this);

        segment.index = index;
        segment.endPosition = endPosition;

        segment.startPosition = startPosition;
        segments.put(index, segment);

        StringBuilder sb = new StringBuilder();
        sb.append("addSegmentInfo ");
        sb.append("index: ");
        sb.append(index);

        sb.append(", oldStartPos: ");
        sb.append(segment.startPosition);

        sb.append(", newStartPos: ");
        sb.append(startPosition);

        sb.append(", endPosition: ");
        sb.append(endPosition);

	}

	/**
	 * Adds parsed segments on top of existing ones, replacing any with the same index. Missing
	 * keys read as 0 through optInt and optLong. Returns true only for a non-empty array parsed
	 * without error. If an element fails to parse, the segments put before it stay and false is
	 * returned.
	 */
	public final boolean restoreSegments(String segmentsBlob) {
        boolean segmentsRestored = false;
        boolean isJsonEmpty = TextUtils.isEmpty(segmentsBlob);

		try {
            if (!isJsonEmpty) {
                JSONArray jsonSegmentArray = new JSONArray(segmentsBlob);
                if (jsonSegmentArray.length() > 0) {
                    for(int i = 0; i < jsonSegmentArray.length(); i++) {
                        JSONObject jsonObj = jsonSegmentArray.getJSONObject(i);
                        SegmentInfo segment = new SegmentInfo(this);
                        segment.index = jsonObj.optInt("index");
                        segment.startPosition = jsonObj.optLong("startPos");
                        segment.endPosition = jsonObj.optLong("endPos");
                        segments.put(segment.index, segment);
                    }
                    segmentsRestored = true;
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}

        return segmentsRestored;
	}

	public final String serializeSegments() {
        StringBuilder sb = new StringBuilder();
        sb.append("serialization() start: isStop: ");
        sb.append(stopped);

        // Once stop() has run, nothing is serialized. Null is also returned when there are no
        // segments.
        if (stopped) {
            return null;
        }

        String blob = null;
        try {
            if (segments != null && segments.size() > 0) {
                JSONArray jsonSegmentArray = new JSONArray();
                // Looks segments up by key with get, for keys 0 to size()-1, so it expects indexes
                // numbered from 0 without gaps; a key missing in that range is skipped.
                for(int i = 0; i < segments.size(); i++) {
                    SegmentInfo segment = segments.get(i);

                    if (segment != null) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("index", segment.index);
                        jsonObj.put("startPos", segment.startPosition);
                        jsonObj.put("endPos", segment.endPosition);
                        jsonSegmentArray.put(jsonObj);
                    } else {
                        sb.append("serialization() i: ");
                        sb.append(i);
                        sb.append(", info: ");
                        sb.append(segment);
                    }
                }
                blob =jsonSegmentArray.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

		return blob;
	}

	/**
	 * False for a negative or unknown index, and when no segments exist.
	 */
	public final boolean isSegmentDone(int index) {
        boolean result = false;
        if (segments != null && segments.size() > 0 && index >= 0) {
            SegmentInfo segment = segments.get(index);
            if (segment != null) {
                result = segment.isFinished();
            }
        }
        return result;
	}
}
