package com.qihoo.qplayer;

/**
 * Receives one untyped object rather than numeric what and extra codes.
 */
public interface OnStreamErrorListener {
	// for player internal errors
	void onStreamError(Object obj);
}
