package com.calladex;

/**
 * Receives the key that DrmProvider.fetchAsync fetched, on the main thread; null means it failed.
 */
public interface KeyCallback {
	void onKeyReceived(byte[] key);
}
