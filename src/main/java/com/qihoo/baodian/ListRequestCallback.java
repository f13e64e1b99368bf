/*
 * Handles each list-page result for CommentReplyListActivity and its subclasses. On success it
 * clears the loading state, stores the next offset, shows the footer only while items remain and
 * appends the page. On failure it picks between hiding the footer and showing a network error. It
 * then clears loadTask so loadPage can run again.
 */
package com.qihoo.baodian;

import com.qihoo.baodian.model.CommentList;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;

final class ListRequestCallback implements TaskResultListener {
	final CommentReplyListActivity activity;
	ListRequestCallback(CommentReplyListActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onResult(HttpTask task, Object result) {
        activity.errorWidget.hideAll();
        activity.listView.resetLoading();
        if( result != null && (result instanceof CommentList) ){
        	CommentList list = (CommentList) result;
        	activity.offset = list.start;
        	// For example, start 20 with total 20 hides the footer, which stops LoadMoreBinding
        	// from loading further.
        	if( list.start >= list.total ){
        		activity.listView.showFooter(false);
        	}else{
        		activity.listView.showFooter(true);
        	}
        	activity.adapter.addItems(list.list);
        } else {
            // Error code 1008 on the first page only hides the footer. The network error needs an
            // empty adapter, which the reply screen's two seeded rows prevent.
            if (activity.loadTask.errorCode == 1008 && activity.offset == 0) {
                activity.listView.showFooter(false);
            } else if (activity.offset == 0 && activity.adapter.getCount() == 0) {
                activity.errorWidget.showNetworkError();
            }
        }
        activity.loadTask = null;
	}
}
