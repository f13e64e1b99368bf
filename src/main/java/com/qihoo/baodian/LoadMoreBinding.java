/*
 * Loads the next page when the list reaches its end, but only while the footer is visible, which
 * ListRequestCallback allows only when items remain.
 */
package com.qihoo.baodian;

import android.view.View;

import com.qihoo.baodian.widget.FinishCallback;
import com.qihoo.http.ResponseStatus;

final class LoadMoreBinding implements FinishCallback {
	final CommentReplyListActivity activity;
	LoadMoreBinding(CommentReplyListActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onFinish() {
		if(activity.listView.getFooterVisibility() == View.VISIBLE){
			activity.listView.setFooterState(ResponseStatus.HTTPRESPONE_OK);
			activity.loadPage();
		}
	}
}
