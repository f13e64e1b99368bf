/*
 * Holds one of three input forms, picked by constructor: segments with an offset and headers, a
 * path with headers, or DRM info alone. Fields the chosen constructor does not set stay null, or 0
 * for the offset.
 */
package com.qihoo.player.bean;

import java.util.Map;

public class VideoDataSource implements IVideoDataSource {
	private Segment[] mSegments;
	private int mSegmentsOffset;
	private Map<String, String> mHeader;
	private IDrmInfo mDrmInfo;
	private String mPath;

	public VideoDataSource(Segment[] segments, int segmentsOffset, Map<String, String> header) {
		mSegments = segments;
		mSegmentsOffset = segmentsOffset;
		mHeader = header;
	}

	public VideoDataSource(String path, Map<String, String> header) {
		mPath = path;
		mHeader = header;
	}

	/**
	 * Headers, path and segments are all null in this form.
	 */
	public VideoDataSource(IDrmInfo drmInfo) {
		mDrmInfo = drmInfo;
	}
	
	@Override
	public Segment[] getSegments() {
		return mSegments;
	}
	
	@Override
	public int getSegmentsOffset() {
		return mSegmentsOffset;
	}

	@Override
	public Map<String, String> getHeader() {
		return mHeader;
	}
	
	@Override
	public IDrmInfo getDrmInfo() {
		return mDrmInfo;
	}
	
	@Override
	public String getPath() {
		return mPath;
	}
}
