/*
 * Shows one video channel as a pull-to-refresh, load-more list whose rows can play video inline.
 * The channel title comes from the fragment arguments and is sent with each MiniChannelListTask.
 * Pull-to-refresh requests type 1 and prepends the results, while the first load and load more
 * request type 2 and append, and isLoadingMore tells onResult which to do. Only one request runs
 * at a time: channelTask is non-null while a request is in flight and is cleared in onResult or
 * onDestroyView. A VideoPlayerManager attaches the player to one row, tracked by playingPosition,
 * and is detached when that row scrolls away, the page is hidden or another screen opens.
 */
package com.qihoo.baodian.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.FollowDetailActivity;
import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.SearchActivity;
import com.qihoo.baodian.adapter.ChannelViewHolder;
import com.qihoo.baodian.adapter.HomeVideoAdapter;
import com.qihoo.baodian.adapter.HomeVideoListener;
import com.qihoo.baodian.api.MiniChannelListTask;
import com.qihoo.baodian.api.report.BehaviorReportTask;
import com.qihoo.baodian.api.report.VideoShowReportTask;
import com.qihoo.baodian.model.HomeVideoBean;
import com.qihoo.baodian.model.HomeVideoBean.VideoAuthor;
import com.qihoo.baodian.player.PlaybackStateListener;
import com.qihoo.baodian.player.PlayerHost;
import com.qihoo.baodian.player.VideoDetailPlayActivity;
import com.qihoo.baodian.player.VideoPlayerManager;
import com.qihoo.baodian.widget.CompleteListener;
import com.qihoo.baodian.widget.LoadListener;
import com.qihoo.baodian.widget.NetWorkErrorWidget;
import com.qihoo.baodian.widget.PullAndLoadListView;
import com.qihoo.baodian.widget.RetryListener;
import com.qihoo.baodian.widget.ShareDialog;
import com.qihoo.fragment.StatefulFragment;
import com.qihoo.http.HttpTask;
import com.qihoo.http.ResponseStatus;
import com.qihoo.http.TaskResultListener;
import com.qihoo.share.framework.ShareCallback;
import com.qihoo.share.framework.ShareResult;
import com.qihoo.util.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 视频频道页面
 */
public final class ChannelFragment extends StatefulFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, HomeVideoListener, PlaybackStateListener, PlayerHost,
        LoadListener, TaskResultListener {
    /**
     * Created in onCreateView or onRestoreState and kept while the view lives; onResult appends or
     * prepends to it rather than replacing its items.
     */
    private HomeVideoAdapter adapter;
    private VideoPlayerManager playerHelper;
    private PullAndLoadListView listView = null;
    private ArrayList<HomeVideoBean> channelList;
    private MiniChannelListTask channelTask;
    private ShareDialog shareDialog;
    private long lastRequestId = -1;
    private int scrollState;
    private String title;
    /**
     * Adapter position of the row the player is attached to, or -1 when none is; onPlayClick and
     * onScroll compare against it.
     */
    private int playingPosition = -1;
    private NetWorkErrorWidget networkErrorWidget;
    /**
     * true means the next result is appended (load more); false means it is prepended and the
     * refresh tip is shown (pull-to-refresh). Starting true makes the first load append to the
     * empty adapter.
     */
    boolean isLoadingMore = true;
    TextView refreshTip;

    /**
     * Hides the refresh tip; onResult posts it 3000 ms after showing the tip.
     */
    private Runnable refreshTipHider = new Runnable() {
        @Override
        public void run() {
            if (refreshTip != null) {
                refreshTip.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 加载ChannelVideo列表
     */
    private void loadData(int requestType) {
        // A request starts only when none is in flight, so a second call while channelTask is set
        // does nothing. The loading view appears only over an empty list, so a filled list stays
        // visible during refresh or load more.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (channelTask == null) {
                if (adapter == null || adapter.getCount() == 0) {
                    networkErrorWidget.showLoading();
                }
                channelTask = new MiniChannelListTask();
                channelTask.request(title, requestType);
                channelTask.setListener(this);
            }
        } else {
            // When offline, the error view replaces only an empty list, the footer is reset so
            // load more can be tried again, and a toast is shown in every case.
            if (adapter == null || adapter.getCount() == 0) {
                networkErrorWidget.showNetworkError();
            }
            listView.resetFooter();
            Toast.makeText(getActivity(), R.string.network_invaild,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening search also detaches the inline player and clears playingPosition.
            case R.id.input_box:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                resetPlaybackState();
                break;
        }
    }

    @Override
    public void onVideoAction(View videoImg, HomeVideoBean channel, boolean showComment) {
        // The tapped thumbnail is handed to the detail screen under the transition_play name for
        // the shared-element transition.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), videoImg, getResources().getString(R.string.transition_play));
        Intent intent = new Intent(getActivity(), VideoDetailPlayActivity.class);
        intent.putExtra("info", channel);
        intent.putExtra("showComment", showComment);
        // stime is added only while the inline player is playing, carrying its current position.
        if (playerHelper.isPlaying()) {
            intent.putExtra("stime", playerHelper.getCurrentPosition());
        }
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        // The inline player is detached once the detail screen has been launched.
        resetPlaybackState();
    }

    @Override
    public void onPlayClick(ViewGroup group, ViewGroup.LayoutParams params, int position) {
        // Tapping play on the row that is already playing does nothing; tapping another row moves
        // the player into that row's container with that row's item.
        if (playingPosition != position) {
            playingPosition = position;
            playerHelper.attachTo(group, params, adapter.getItem(position));
        }
    }

    @Override
    public void onAuthorClick(VideoAuthor author) {
        Intent intent = new Intent(getActivity(), FollowDetailActivity.class);
        intent.putExtra("id", author.id);
        getActivity().startActivity(intent);
    }

    @Override
    public void onShareClick(final HomeVideoBean bean) {
        // A new callback is set on each call, so it reports the bean of the latest share, and only
        // when resultCode is 0.
        shareDialog.setShareParam(bean.share.getShareParam());
        ShareCallback shareCallback = new ShareCallback() {
            @Override
            public void onShareResult(ShareResult result) {
                if (result.resultCode == 0) {
                    BehaviorReportTask behaviorReportTask = new BehaviorReportTask();
                    behaviorReportTask.request("share", bean);
                }
            }
        };
        shareDialog.shareWidget.setResultListener(shareCallback);
        shareDialog.show();
    }

    @Override
    public void onResult(HttpTask task, Object result) {
        // Only the current task's result is handled; results from any other task are ignored.
        if (task == channelTask) {
            // Adding rows, above all prepending them, shifts adapter positions, so the player is
            // detached and playingPosition is cleared before the list changes.
            resetPlaybackState();
            networkErrorWidget.hideAll();
            if (result != null && (result instanceof ArrayList)) {
                channelList = (ArrayList<HomeVideoBean>) result;
                new StringBuilder("OnRequestReturn|").append(hashCode()).append("|mAdapter:").append(adapter);
                // An empty result hides the footer and leaves the adapter unchanged, in either
                // mode.
                if (channelList.isEmpty()) {
                    listView.showFooter(false);
                } else {
                    if (adapter == null) {
                        adapter = new HomeVideoAdapter();
                    }
                    // Load more appends at the bottom; a refresh prepends the new items at the top
                    // and shows the tip with their count.
                    if (isLoadingMore) {
                        adapter.addItems(channelList);
                    } else {
                        adapter.prependItems(channelList);
                        refreshTip.setText(getString(R.string.shortvideo_refresh_tip, channelList.size()));
                        refreshTip.setVisibility(View.VISIBLE);
                        // Removing the pending hider before posting restarts the 3000 ms timer.
                        // For example, two refreshes 1 s apart keep the tip visible until 3 s
                        // after the second one.
                        refreshTip.removeCallbacks(refreshTipHider);
                        refreshTip.postDelayed(refreshTipHider, 3000);
                        listView.setFooterState(ResponseStatus.HTTPRESPONE_OK);
                    }
                    // Each returned item that has extData is reported once as video_show, whether
                    // it was appended or prepended.
                    for (HomeVideoBean videoBean : channelList) {
                        if (videoBean.extData != null) {
                            new VideoShowReportTask().request("video_show", videoBean.extData);
                        }
                    }
                }
            } else {
                // A null or non-list result marks the footer as failed and shows it during load
                // more; during a refresh only a toast is shown.
                if (isLoadingMore) {
                    listView.setFooterState(ResponseStatus.HTTPRESPONE_UNKNOWN);
                    listView.showFooter(true);
                } else {
                    Toast.makeText(getActivity(), R.string.network_unKnow, Toast.LENGTH_SHORT).show();
                }
            }
            // Checked after both branches, so a first load that returns nothing or fails leaves
            // the error widget over the empty list.
            if (adapter.getCount() == 0) {
                networkErrorWidget.showNetworkError();
            }
            // Ends the list's pending indicator in the same mode that started it.
            if (isLoadingMore) {
                listView.resetLoading();
            } else {
                listView.finishRefresh();
            }
            // Clearing the task lets the next loadData start a new request.
            channelTask = null;
        }
    }

    @Override
    public ViewGroup getPlayerLayout() {
        // Returns the view the activity set as its content, which is the first child of
        // android.R.id.content.
        return (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page stops being visible to the user, inline playback stops and the player is
        // detached.
        if (!isVisibleToUser) {
            resetPlaybackState();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false while the player has not been created, so the key is left to the caller.
        return playerHelper != null && playerHelper.handleKeyDown(keyCode, event);
    }

    @Override
    public void onFullscreenExited() {
        ((MainActivity) getActivity()).showTabs();
    }

    /**
     * Called by RecommendFragment for the visible page; it starts the list's pull-to-refresh.
     */
    public void refreshList() {
        listView.startRefresh();
    }

    /**
     * Tabs are hidden while the player is full screen and shown again when it leaves full
     * screen; the host must be a MainActivity.
     */
    @Override
    public void onFullscreenEntered() {
        ((MainActivity) getActivity()).hideTabs();
    }

    @Override
    public void onPlaybackCompleted() {
    }

    /**
     * Detaches the player from its row if the player exists, and marks no row as playing. It can
     * be called when nothing is attached.
     */
    private void resetPlaybackState() {
        if (playerHelper != null) {
            playerHelper.detachFromContainer();
        }
        playingPosition = -1;
    }

    @Override
    public void onRefreshClick() {
        // Scrolls to the top, then starts pull-to-refresh.
        listView.smoothScrollToPosition(0);
        listView.startRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // StatefulFragment may return a view kept from an earlier creation. The list, headers,
        // listeners and first load are set up only when it returns null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_channel, container, false);
            listView = (PullAndLoadListView) view.findViewById(R.id.channelListView);

            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // The refresh tip is added as the first header, above the search box, and starts
            // hidden; tapping it hides it early.
            View refreshTipLayout = LayoutInflater.from(getActivity())
                    .inflate(R.layout.shortvideo_refresh_tip, listView, false);
            refreshTip = (TextView) refreshTipLayout.findViewById(R.id.refresh_tip);
            refreshTip.setVisibility(View.GONE);
            refreshTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshTip.setVisibility(View.GONE);
                }
            });
            listView.addHeaderView(refreshTipLayout);

            // The search header's input box opens SearchActivity through onClick.
            View searchHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recommend_search, listView, false);
            View recommendSearchLayout = searchHeader.findViewById(R.id.input_box);
            recommendSearchLayout.setOnClickListener(this);
            listView.addHeaderView(searchHeader);

            adapter = new HomeVideoAdapter();
            shareDialog = new ShareDialog(getActivity());

            adapter.setListener(this);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);

            networkErrorWidget = (NetWorkErrorWidget) view.findViewById(R.id.activity_main_networkerrorwidget);
            networkErrorWidget.setRetryListener(this);

            // Pull-to-refresh: if a request is already running, the refresh ends at once.
            // Otherwise the fragment switches to prepend mode and requests type 1.
            listView.setOnCompleteListener(new CompleteListener() {
                @Override
                public void onComplete() {
                    if (channelTask != null) {
                        listView.finishRefresh();
                        return;
                    }
                    isLoadingMore = false;
                    loadData(1);
                }
            });
            // Load more: if a request is already running, the loading state is reset. Otherwise
            // the fragment switches to append mode, puts a visible footer back to its normal state
            // and requests type 2.
            listView.setOnLoadMoreListener(new RetryListener() {
                @Override
                public void onLoadMore() {
                    if (channelTask != null) {
                        listView.resetLoading();
                        return;
                    }
                    isLoadingMore = true;
                    if (listView.getFooterVisibility() == View.VISIBLE) {
                        listView.setFooterState(ResponseStatus.HTTPRESPONE_OK);
                    }
                    loadData(2);
                }
            });
            playerHelper = new VideoPlayerManager(getActivity(), this);
            playerHelper.enableOrientationLock();

            // A restored list skips the first request. Otherwise the title is read from the
            // arguments and the first page is requested; it is appended because isLoadingMore
            // starts true.
            if (!restoreState()) {
                Bundle arguments = getArguments();
                if (arguments != null) {
                    title = arguments.getString("title");
                }
                loadData(2);
            }
            // The tag lets RecommendFragment find this fragment among the ViewPager's children,
            // for refreshes and key handling.
            view.setTag(this);
            playingPosition = -1;
        }
        new StringBuilder("onCreateView|").append(hashCode()).append("|mAdapter:").append(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task is cancelled and unhooked so its result cannot reach the views released below.
        if (channelTask != null) {
            channelTask.cancel(true);
            channelTask.setListener(null);
            channelTask = null;
        }
        playerHelper.release();
        listView = null;
        channelList = null;
        if (shareDialog != null) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        getView().setTag(null);
        playingPosition = -1;
        // The hider is removed before the tip reference is dropped, so no delayed run is left
        // queued on the view.
        refreshTip.removeCallbacks(refreshTipHider);
        refreshTip = null;
        networkErrorWidget = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the page the user can see suspends the player here or resumes it in onResume.
        if (getUserVisibleHint())
            playerHelper.suspend();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            playerHelper.resumeOnForeground();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While a row is playing, this scans the rows on screen for a holder whose play image
        // carries playingPosition under tag_first; a match keeps playback going. Example: if
        // position 5 is playing and rows 8 to 12 are shown, nothing matches and the player is
        // detached, unless it is full screen.
        if (playingPosition != -1) {
            new StringBuilder("onScroll--current:").append(playingPosition);
            new StringBuilder("count:").append(view.getChildCount());
            for (int i = 0; i < view.getChildCount(); i++) {
                View v = view.getChildAt(i);
                // Headers and other rows without a ChannelViewHolder tag are skipped.
                if (v.getTag() instanceof ChannelViewHolder) {
                    ChannelViewHolder holder = null;
                    boolean isValid = v != null && v.getTag() != null && v.getTag() instanceof ChannelViewHolder;
                    if (isValid) {
                        holder = (ChannelViewHolder) v.getTag();
                    }
                    int itemPosition = -1;
                    if (isValid && holder != null) {
                        itemPosition = (Integer) holder.playImage.getTag(R.id.tag_first);
                    }
                    if (itemPosition == playingPosition) {
                        return;
                    }
                }
            }

            if (!playerHelper.isFullscreen()) {
                resetPlaybackState();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Only a non-empty list is saved, under channelList; an empty list restores nothing and
        // leads to a fresh load.
        if (outState != null && adapter != null && adapter.getCount() > 0) {
            new StringBuilder("saveState:").append(this.hashCode());
            outState.putSerializable("channelList", adapter.getItems());
        }
    }

    @Override
    protected boolean onRestoreState(Bundle savedInstanceState) {
        // Restoring fills the adapter from the saved list and returns true, which makes
        // onCreateView skip the network request.
        if (savedInstanceState != null) {
            Serializable serializable = savedInstanceState.getSerializable("channelList");
            if (serializable != null && serializable instanceof ArrayList) {
                new StringBuilder("restoreState:").append(this.hashCode());
                channelList = (ArrayList<HomeVideoBean>) serializable;
                if (adapter == null) {
                    adapter = new HomeVideoAdapter();
                }
                adapter.setItems(channelList);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoad() {
        // A retry from the error widget always requests type 2 and keeps the current
        // isLoadingMore mode.
        this.loadData(2);
    }
}
