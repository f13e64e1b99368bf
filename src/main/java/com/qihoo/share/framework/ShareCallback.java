package com.qihoo.share.framework;

/**
 * Receives share and authorization results. ShareManager.postResult calls it on the UI thread.
 */
public interface ShareCallback {
	/**
	 * 设置分享结果回调
	 * @param result
	 */
	void onShareResult(ShareResult result);
}
