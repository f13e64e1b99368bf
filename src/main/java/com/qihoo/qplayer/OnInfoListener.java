/*
 * Receives informational events as an integer code with an arbitrary payload.
 */
package com.qihoo.qplayer;

public interface OnInfoListener {
	
	void onInfo(int what, Object extra);
	
}
