package com.qihoo.xstmcrack.request;

/**
 * Receives the result of a UriRequest on the main thread; null when it failed.
 */
public interface ResultCallback {
	void onResult(Object result);
}
