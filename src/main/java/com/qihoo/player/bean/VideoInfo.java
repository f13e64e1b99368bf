/*
 * Duration and file format pair whose constructor validates both values.
 */
package com.qihoo.player.bean;

public class VideoInfo {
	private int mDuration;
	private String mFileFormat;

	public VideoInfo(int duration, String fileFormat) {
		// Zero passes; a negative duration throws before any field is set.
		if (duration < 0) {
			throw new IllegalArgumentException();
		}
		this.mDuration = duration;

		// Null becomes an empty string, so getFileFormat never returns null.
		if (fileFormat == null) {
			this.mFileFormat = "";
		} else {
			this.mFileFormat = fileFormat;
		}
	}

	public int getDuration() {
		return this.mDuration;
	}

	public String getFileFormat() {
		return this.mFileFormat;
	}

	@Override
	public String toString() {
		return "VideoInfo [mDuration=" + this.mDuration + ", mFileFormat=" + this.mFileFormat + "]";
	}
}
