/*
 * Immutable media piece, a URL with a duration and a discontinuity flag, used as the element type
 * of a data source's segment array.
 */
package com.qihoo.player.bean;

public final class Segment {
	private String url = "";
	private float duration = 0.0F;
	private int discontinuity = 0;

	/**
	 * Duration stays 0.0 and discontinuity stays 0 when only the URL is given.
	 */
	public Segment(String url) {
		this.url = url;
	}

	public Segment(String url, float duration) {
		this.url = url;
		this.duration = duration;
		this.discontinuity = 0;
	}

	public Segment(String url, float duration, int discontinuity) {
		this.url = url;
		this.duration = duration;
		// Any value but 1 becomes 0, so 2 or -1 store 0 and getDiscontinuity returns only 0 or 1.
		if (discontinuity == 1) {
			this.discontinuity = 1;
		} else {
			this.discontinuity = 0;
		}
	}

	public final int getDiscontinuity() {
		return this.discontinuity;
	}

	public final float getDuration() {
		return this.duration;
	}

	public final String getUrl() {
		return this.url;
	}

	@Override
	public final String toString() {
		return "Segment [url=" + this.url + ", duration=" + this.duration + ", discontinuity=" + this.discontinuity
				+ "]";
	}
}
