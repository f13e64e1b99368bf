/*
 * Receives whether the video library load finished or failed.
 */
package com.qihoo.videolib;

public interface LoadListener {
	void onSuccess();
	void onError();
}
