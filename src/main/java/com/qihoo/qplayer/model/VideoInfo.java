/*
 * Value holding a duration and a file format, checked at construction: a negative duration throws
 * and a null format becomes an empty string.
 */
package com.qihoo.qplayer.model;

public final class VideoInfo {
	private int duration;
	private String fileFormat;

	public VideoInfo(int duration, String fileFormat) {
		if (duration < 0) {
			throw new IllegalArgumentException();
		}
		this.duration = duration;

		if (fileFormat == null) {
			this.fileFormat = "";
		} else {
			this.fileFormat = fileFormat;
		}
	}

	@Override
	public final String toString() {
		// For example, duration 0 with a null format prints mDuration=0 followed by an empty
		// mFileFormat.
		return "VideoInfo [mDuration=" + this.duration + ", mFileFormat="
				+ this.fileFormat + "]";
	}
}
