/*
 * Shows a user's profile header above a paged list of that user's videos. The user id comes from
 * the "id" query parameter of the intent's data URI, or else from an "id" extra; without one the
 * activity finishes. Loading runs in two steps: the detail task fills the header, and only a
 * successful detail result requests the first video page. Each page result appends its items,
 * advances nextStart and decides whether the load-more footer stays. The activity is the error
 * widget's retry listener and the list's load-more listener: onLoad reloads the detail and
 * onFinish requests the next page.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qihoo.baodian.adapter.VideoInfoAdapter;
import com.qihoo.baodian.api.UgcHomeTask;
import com.qihoo.baodian.api.UgcVideoListTask;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.BaseVideoInfoList;
import com.qihoo.baodian.model.UgcUserDetailInfo;
import com.qihoo.baodian.player.VideoDetailPlayActivity;
import com.qihoo.baodian.widget.FinishCallback;
import com.qihoo.baodian.widget.LoadListener;
import com.qihoo.baodian.widget.LoadMoreListView;
import com.qihoo.baodian.widget.NetWorkErrorWidget;
import com.qihoo.baodian.widget.UserDetailHeaderWidget;
import com.qihoo.http.HttpTask;
import com.qihoo.http.ResponseStatus;
import com.qihoo.http.TaskResultListener;
import com.qihoo.util.NetworkUtils;

import java.util.ArrayList;

public class UgcUserDetailActivity extends ActionBarTitleActivity implements AdapterView.OnItemClickListener, FinishCallback, LoadListener, TaskResultListener {
    private LoadMoreListView listView;
    private VideoInfoAdapter adapter;
    private UserDetailHeaderWidget headerView;
    private NetWorkErrorWidget errorWidget;
    private Toast toast;
    private UgcHomeTask detailTask;
    private UgcVideoListTask listTask;
    private String userId;
    private BaseVideoInfoList videoList;
    /**
     * Offset sent with each page request. It starts at 0 and moves only when a page returns at
     * least one item.
     */
    private int nextStart;
    /**
     * Package-private so TitleScrollListener can read it; while it is null, scrolling leaves the
     * title alone.
     */
    UgcUserDetailInfo userInfo;

    /**
     * While a detail task is in flight (detailTask non-null), repeated retries only show the
     * loading state and start no second request. onResult clears the field.
     */
    private void loadUserDetail() {
        errorWidget.showLoading();
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (detailTask == null) {
                detailTask = createDetailTask();
                detailTask.setListener(this);
                detailTask.executeTask(userId);
            }
        } else {
            errorWidget.showNetworkError();
        }
    }

    private void loadVideoList() {
        // Unlike the detail load, a list task still running is cancelled and replaced by a new one
        // for the current nextStart.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (listTask != null) {
                listTask.cancel(true);
            }
            listTask = createListTask();
            listTask.setListener(this);
            listTask.executeTask(userId, String.valueOf(nextStart));
            return;
        }
        // Offline: one toast instance is reused across calls. Loading is reset so a later scroll
        // can try again, and the footer is shown in the HTTPRESPONE_UNKNOWN state only when a
        // previous page reported a nonzero total.
        if (this.toast == null) {
            this.toast = Toast.makeText(this, R.string.network_invaild, Toast.LENGTH_SHORT);
        }
        this.toast.show();
        this.listView.resetLoading();
        if (this.videoList != null && this.videoList.total != 0) {
            this.listView.setFooterState(ResponseStatus.HTTPRESPONE_UNKNOWN);
            this.listView.showFooter(true);
        }
    }

    @Override
    public final void onFinish() {
        // A visible footer is switched to its loading state before the next page is requested.
        if (this.listView.getFooterVisibility() == View.VISIBLE) {
            this.listView.setFooterState(ResponseStatus.HTTPRESPONE_OK);
        }
        loadVideoList();
    }

    @Override
    public final void onResult(HttpTask task, Object result) {
        if (task instanceof UgcHomeTask) {
            // The loading state is hidden first, and a result that is not a UgcUserDetailInfo
            // shows the network error. detailTask is cleared in both cases so a retry can create a
            // new task.
            this.errorWidget.hideAll();
            if (result == null || !(result instanceof UgcUserDetailInfo)) {
                this.errorWidget.showNetworkError();
            } else {
                this.userInfo = (UgcUserDetailInfo) result;
                this.headerView.bindInfo(this.userInfo);
                loadVideoList();
            }
            this.detailTask = null;
        } else if (task instanceof UgcVideoListTask) {
            // A result that is not a BaseVideoInfoList keeps the previous videoList, so the checks
            // below may use the last good page. For example, a page with start 20 and total 45
            // keeps the footer and sets the next request to 20; a later page with start 45 hides
            // the footer.
            if (!(result == null || !(result instanceof BaseVideoInfoList))) {
                this.videoList = (BaseVideoInfoList) result;
                ArrayList<BaseVideoInfo> infoList = this.videoList.mInfoList;
                this.adapter.addItems(infoList);
                if (!(infoList == null || infoList.size() <= 0)) {
                    this.nextStart = this.videoList.start;
                }
            }
            // A missing list or a total of 0 shows the empty message when online and the network
            // error when offline.
            if (this.videoList == null || this.videoList.total == 0) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    this.errorWidget.showLoadFailed();
                    this.errorWidget.setMessage(R.string.video_list_empty_message);
                } else {
                    this.errorWidget.showNetworkError();
                }
            } else if (this.videoList.start >= this.videoList.total) {
                this.listView.showFooter(false);
            } else {
                this.listView.setLoadMoreListener(this);
                this.listView.setFooterState(ResponseStatus.HTTPRESPONE_UNKNOWN);
                this.listView.showFooter(true);
            }
            // The loading flag and listTask are cleared after every list result, so onFinish can
            // request again.
            this.listView.resetLoading();
            this.listTask = null;
        }
    }

    /**
     * The three factory methods are protected so a subclass can supply its own header and tasks.
     */
    protected UserDetailHeaderWidget createHeaderView() {
        return new UserDetailHeaderWidget(this);
    }

    protected UgcHomeTask createDetailTask() {
        return new UgcHomeTask();
    }

    protected UgcVideoListTask createListTask() {
        return new UgcVideoListTask();
    }

    @Override
    public final void onLoad() {
        loadUserDetail();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_detail);
        setLeftButtonBackIcon();
        setDividerVisibility(View.INVISIBLE);
        this.listView = (LoadMoreListView) findViewById(R.id.follow_detail_list_view);
        this.adapter = new VideoInfoAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.headerView = createHeaderView();
        // The header gets AbsListView layout params because it is added to the list as a header
        // row.
        this.headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        this.listView.addHeaderView(this.headerView);
        this.errorWidget = (NetWorkErrorWidget) findViewById(R.id.errorPage);
        this.errorWidget.setRetryListener(this);
        this.listView.setOnScrollListener(new TitleScrollListener(this));
        // A data URI takes precedence over the "id" extra.
        if (getIntent() != null) {
            if (getIntent().getData() != null) {
                this.userId = getIntent().getData().getQueryParameter("id");
            } else {
                this.userId = getIntent().getStringExtra("id");
            }
        }
        if (!TextUtils.isEmpty(this.userId)) {
            loadUserDetail();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.detailTask != null) {
            this.detailTask.cancel(true);
            this.detailTask = null;
        }
        if (this.listTask != null) {
            this.listTask.cancel(true);
            this.listTask = null;
        }
        // The header is detached only after both tasks have been cancelled.
        this.headerView.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position goes through the list's own adapter, which includes the header row; that
        // row gives a null item and is skipped by the null check.
        BaseVideoInfo baseVideoInfo = (BaseVideoInfo) adapterView.getAdapter().getItem(position);
        if (baseVideoInfo != null) {
            Intent intent = new Intent(this, VideoDetailPlayActivity.class);
            intent.putExtra("info", baseVideoInfo);
            startActivity(intent);
        }
    }

    static final class TitleScrollListener implements AbsListView.OnScrollListener {
        final UgcUserDetailActivity activity;

        TitleScrollListener(UgcUserDetailActivity ugcUserDetailActivity) {
            this.activity = ugcUserDetailActivity;
        }

        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (this.activity.userInfo != null) {
                // While the header row is at the top (first visible item 0), the title is blank
                // and the divider hidden. Once it scrolls off, the user's name and the divider
                // appear.
                this.activity.setTitle(firstVisibleItem == 0 ? "" : this.activity.userInfo.name);
                this.activity.setDividerVisibility(firstVisibleItem == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
