/*
 * Shows one comment with its replies and lets a logged-in user post a reply through an emoji input
 * widget. onCreate finishes the screen when the intent lacks a parent comment or video id.
 * Otherwise initViews wires the list, error widget and input, and prepareList seeds the adapter.
 * Page results arrive in ListRequestCallback and send results arrive in onResult. loadTask and
 * submitTask act as in-flight guards: each is non-null while its request runs and is cleared by
 * its callback.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.baodian.adapter.CommentReplyAdapter;
import com.qihoo.baodian.api.ReplyListTask;
import com.qihoo.baodian.api.SendReplyTask;
import com.qihoo.baodian.danmu.MyInputWidget;
import com.qihoo.baodian.model.CommentList.CommentInfo;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.widget.LoadMoreListView;
import com.qihoo.baodian.widget.NetWorkErrorWidget;
import com.qihoo.http.ApiRequest;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;
import com.qihoo.preference.ItemListAdapter;
import com.qihoo.util.NetworkUtils;
import com.qihoo.video.emoji.view.EmojiSendListener;

/**
 * 评论详细界面
 * 
 * 
 */

public class CommentReplyListActivity extends ActionBarTitleActivity implements View.OnClickListener, TaskResultListener, EmojiSendListener {

    LoadMoreListView listView;
    protected NetWorkErrorWidget errorWidget;
    MyInputWidget inputWidget;

    ItemListAdapter adapter;
    private CommentInfo parentComment;
    protected String videoId;
    protected String category;
    /**
     * This is the paging offset sent with each load; ListRequestCallback replaces it with the
     * start value from each returned page.
     */
    protected int offset = 0;

    protected ApiRequest loadTask;
    protected ApiRequest submitTask;
    /**
     * Holds the text of the reply being sent, so that onResult can show it in the row it builds
     * locally.
     */
    private String pendingContent;

    protected TaskResultListener requestCallback = new ListRequestCallback(this);

    @Override
    public final void onResult(HttpTask task, Object result) {
        // A non-empty String result is taken as the new message id and counts as success; any
        // other result falls through to the error toast.
        if (result != null && (result instanceof String) && !TextUtils.isEmpty((String) result)) {
            inputWidget.setVisibility(View.INVISIBLE);
            inputWidget.hidePanel();
            inputWidget.getEditText().setText("");

            Toast.makeText(this, R.string.comment_success, Toast.LENGTH_LONG).show();

            // add info
            CommentInfo info = new CommentInfo();
            info.uid = LoginManager.getInstance().getUserId();
            info.nickname = LoginManager.getInstance().getNickname();
            info.imageUrl = LoginManager.getInstance().getHeadImg();
            info.time = this.getResources().getString(R.string.just);
            info.msgid = (String) result;
            info.createline = System.currentTimeMillis();
            info.content = pendingContent;
            // The insert position is 2 here, after the parent comment and the
            // empty placeholder row added by prepareList.
            adapter.insertItem(info, getInsertPosition());
        } else {
            Toast.makeText(this, submitTask.errorMessage, Toast.LENGTH_SHORT).show();
        }

        // Clearing the field after either outcome lets the next send pass submitComment's guard.
        submitTask = null;
    }

    /**
     * 评论提交
     * 
     * @param content
     */
    protected void submitComment(String content) {
        if (submitTask == null) {
            submitTask = new SendReplyTask();
            submitTask.setListener(this);
            // Sends the parent comment's msgid and uid along with the text, so it relies on
            // readIntent having set parentComment.
            submitTask.executeTask(videoId, category, content, parentComment.msgid, parentComment.uid);
        }
    }

    @Override
    public final void onEmojiSend(String content) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            Toast.makeText(this, R.string.input_invalid, Toast.LENGTH_SHORT).show();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(LoginManager.getInstance().getAccessToken())) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                Toast.makeText(this, R.string.not_login, Toast.LENGTH_SHORT).show();
            } else {
                // pendingContent must be set before submitComment, because onResult reads it to
                // fill the new row.
                pendingContent = content;
                submitComment(content);
            }
        }
    }

    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listview);

        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(new LoadMoreBinding(this));

        errorWidget = (NetWorkErrorWidget) findViewById(R.id.networkerrorwidget);
        errorWidget.setRetryListener(new RetryBinding(this));

        inputWidget = (MyInputWidget) findViewById(R.id.emojiinput);
        inputWidget.setSendListener(this);
        inputWidget.setVisibilityListener(new InputVisibilityBinding(this));
        inputWidget.showPanel();

        findViewById(R.id.btn_input).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);

        // Runs last because the base version adds rows to the adapter and the subclass version
        // starts a load that uses errorWidget, both of which are set above.
        prepareList();
    }

    protected boolean readIntent() {
        parentComment = (CommentInfo) getIntent().getSerializableExtra("info");
        videoId = getIntent().getStringExtra("vid");
        category = getIntent().getStringExtra("cat");
        return parentComment != null && !TextUtils.isEmpty(videoId);
    }

    protected ItemListAdapter createAdapter() {
        return new CommentReplyAdapter();
    }

    protected void loadPage() {
        if (loadTask == null) {
            if (offset == 0) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    errorWidget.showLoading();
                } else {
                    errorWidget.showNetworkError();
                }
            }
            loadTask = new ReplyListTask();
            loadTask.setListener(requestCallback);
            loadTask.executeTask(parentComment.msgid, offset);
        }
    }

    /**
     * Seeds row 0 with the parent comment and row 1 with an empty CommentInfo; this version starts
     * no load.
     */
    protected void prepareList() {
        adapter.addItem(parentComment);
        adapter.addItem(new CommentInfo());
    }

    protected int getInsertPosition() {
        // Position 2 places a new reply just after the two seeded rows, which is above any loaded
        // replies starting at row 2.
        return 2;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_input:
            inputWidget.setFocusable(true);
            inputWidget.requestFocus();
            inputWidget.setVisibility(View.VISIBLE);
            inputWidget.requestKeyboard();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.comment_reply_title);
        setLeftButtonBackIcon();
        setContentView(R.layout.activity_comment_reply_list);
        // readIntent must succeed before initViews, because prepareList and loadPage read
        // parentComment.
        if (!readIntent()) {
            finish();
        } else {
            initViews();
        }
    }

    /* (non-Javadoc) 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listeners keeps a request that finishes after the screen is gone from
        // touching its views.
        if (submitTask != null) {
            submitTask.setListener(null);
        }
        if (loadTask != null) {
            loadTask.setListener(null);
        }

        if (inputWidget != null) {
            inputWidget.unregisterLayoutListener();
        }
    }
}
