package com.qihoo.qplayer;

/**
 * A single-method progress callback. The value passed as percent is defined by the caller.
 */
public interface OnProgressListener {
	void onProgress(int percent); 
}
