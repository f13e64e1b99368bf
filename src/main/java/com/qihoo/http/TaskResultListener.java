/*
 * Callback that receives a finished HttpTask together with its result.
 */
package com.qihoo.http;

public interface TaskResultListener {
	void onResult(HttpTask task, Object result);
}
