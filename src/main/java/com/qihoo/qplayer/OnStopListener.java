/*
 * No-argument callback for stop notification, carrying no status or position.
 */
package com.qihoo.qplayer;

public interface OnStopListener {
	
	void onStop();
	
}
