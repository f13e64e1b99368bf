/*
 * Reuses the reply-list screen to show a video's top-level comments. It needs only a video id, not
 * a parent comment, and it starts loading the first page as soon as the list is prepared. New
 * comments are inserted at the top. Share and menu buttons are driven by an optional share
 * parameter from the intent. Sending and paging use the base class's loadTask and submitTask
 * guards and callbacks.
 */
package com.qihoo.baodian;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.baodian.adapter.CommentListAdapter;
import com.qihoo.baodian.api.CommentMsgListTask;
import com.qihoo.baodian.api.CommentSendTask;
import com.qihoo.baodian.widget.ShareDialog;
import com.qihoo.baodian.widget.VideoMenuDialog;
import com.qihoo.preference.ItemListAdapter;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.util.NetworkUtils;

/**
 * 评论列表界面
 * 
 * 
 */
public class CommentListActivity extends CommentReplyListActivity {

    private ShareParam shareParam;

    @Override
    protected final void submitComment(String content) {
        // A non-null submitTask means a send is still pending, so a second send before the base
        // onResult clears it is ignored.
        if (submitTask == null) {
            submitTask = new CommentSendTask();
            submitTask.setListener(this);
            submitTask.executeTask(videoId, category, content);
        }
    }

    @Override
    protected final void initViews() {
        super.initViews();
    }

    @Override
    protected final boolean readIntent() {
        videoId = getIntent().getStringExtra("vid");
        category = getIntent().getStringExtra("cat");
        shareParam = getIntent().getParcelableExtra("shareparam");
        // Only a non-empty video id is required; the share parameter may be absent.
        return !TextUtils.isEmpty(videoId);
    }

    @Override
    protected final ItemListAdapter createAdapter() {
        return new CommentListAdapter();
    }

    @Override
    protected final void loadPage() {
        if (loadTask == null) {
            // At offset 0 the error widget shows loading or a network error, but the request is
            // sent either way.
            if (offset == 0) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    errorWidget.showLoading();
                } else {
                    errorWidget.showNetworkError();
                }
            }
            loadTask = new CommentMsgListTask();
            loadTask.setListener(requestCallback);
            loadTask.executeTask(videoId, category, offset);
        }
    }

    @Override
    protected final void prepareList() {
        loadPage();
    }

    @Override
    protected final int getInsertPosition() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_share:
            if (shareParam != null) {
                ShareDialog dialog = new ShareDialog(this);
                dialog.setShareParam(shareParam);
                dialog.show();
            }
            break;
        case R.id.btn_more:
            VideoMenuDialog menuDialog = new VideoMenuDialog(this);
            menuDialog.setVideoInfo(videoId, category, shareParam != null ? shareParam.getWebUrl() : "");
            menuDialog.show();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after the base onCreate has set the reply title, so this title replaces it.
        setTitle(R.string.comment_all);
    }
    
    
}
