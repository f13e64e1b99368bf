/*
 * Retries the load from the error widget; loadPage ignores the call while a load is running.
 */
package com.qihoo.baodian;

import com.qihoo.baodian.widget.LoadListener;

final class RetryBinding implements LoadListener {
	final CommentReplyListActivity activity;
	RetryBinding(CommentReplyListActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onLoad() {
        activity.loadPage();
	}
}
