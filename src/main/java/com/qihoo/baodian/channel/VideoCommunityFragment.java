/*
 * Small-video community tab: a pull-to-refresh list whose header shows tabs and nearby circles and
 * whose rows are hot circle items loaded page by page. Loading happens in two steps:
 * loadCommunityHome runs CircleHomeTask, and its success in onResult starts CircleHotTask from
 * nextStart. The hot result either replaces the list on a refresh or is appended on load more,
 * chosen by isLoadingMore. homeTask and hotTask also act as in-flight flags, cleared when their
 * result arrives or the view is destroyed. Items and the header are saved to and restored from the
 * state Bundle, and comment input comes back through onActivityResult with request code 111.
 */
package com.qihoo.baodian.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.R;
import com.qihoo.baodian.adapter.VideoGroupItemAdapter;
import com.qihoo.baodian.api.CircleHomeTask;
import com.qihoo.baodian.api.CircleHotTask;
import com.qihoo.baodian.search.VideoGroupManager;
import com.qihoo.baodian.model.VideoCommunityHeaderInfo;
import com.qihoo.baodian.model.VideoGroupItemInfo;
import com.qihoo.baodian.model.VideoGroupItemList;
import com.qihoo.baodian.player.InputActivity;
import com.qihoo.baodian.widget.CommunityHeaderView;
import com.qihoo.baodian.widget.CompleteListener;
import com.qihoo.baodian.widget.LoadListener;
import com.qihoo.baodian.widget.NetWorkErrorWidget;
import com.qihoo.baodian.widget.OnInputListener;
import com.qihoo.baodian.widget.PullAndLoadListView;
import com.qihoo.baodian.widget.RetryListener;
import com.qihoo.fragment.StatefulFragment;
import com.qihoo.http.HttpTask;
import com.qihoo.http.ResponseStatus;
import com.qihoo.http.TaskResultListener;
import com.qihoo.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;

// 小视频栏目fragment
public class VideoCommunityFragment extends StatefulFragment
        implements LoadListener, OnInputListener, TaskResultListener {
    private VideoGroupItemAdapter adapter;
    PullAndLoadListView listView;
    /**
     * True appends the next hot result and ends the footer's loading; false replaces the list and
     * ends the pull refresh. It starts true, so the first page is appended to the empty adapter.
     */
    boolean isLoadingMore = true;
    private NetWorkErrorWidget errorWidget;
    private CircleHomeTask homeTask;
    private CircleHotTask hotTask;
    /**
     * Offset sent with the next hot request; it is reset to 0 on each home load and then set from
     * each response's start.
     */
    private int nextStart;
    private VideoCommunityHeaderInfo headerInfo;
    private CommunityHeaderView headerWidget;
    /**
     * Set to the items of each hot result received; onSaveState stores it and onRestoreState puts
     * it back into the adapter.
     */
    private ArrayList<VideoGroupItemInfo> items;
    private VideoGroupItemList itemList;
    /**
     * Id of the item whose comment input is open, matched in onActivityResult to attach the
     * returned message.
     */
    private String pendingId;

    public VideoCommunityFragment() {

    }


    final void loadCommunityHome() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // A non-null homeTask means a load is in flight, so repeated calls do nothing until
            // onResult clears it.
            if (homeTask == null) {
                // The full-screen loading view appears only before any header has been shown;
                // later refreshes keep the list visible.
                if (headerInfo == null) {
                    errorWidget.showLoading();
                }
                homeTask = new CircleHomeTask();
                homeTask.setListener(this);
                // Each home load restarts paging, so the hot request that follows asks from offset
                // 0.
                nextStart  = 0;
                homeTask.executeTask();
            }
        } else {
            // Offline with nothing shown yet gives the error view; in every offline case the
            // footer is reset and a toast is shown.
            if (headerInfo == null) {
                errorWidget.showNetworkError();
            }
            listView.resetFooter();
            Toast.makeText(getActivity(), R.string.network_invaild, Toast.LENGTH_SHORT).show();
        }
    }


    final void loadHotList() {
        // Offline this does nothing, and a hot request in flight blocks another. The offset is
        // passed as a String because CircleHotTask casts its argument to String.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (hotTask == null) {
                hotTask = new CircleHotTask();
                hotTask.setListener(this);
                hotTask.executeTask(String.valueOf(nextStart));
            }
        }
    }

    public final void onTabReselected() {
        listView.stopLoading();
    }

    @Override
    protected final void onSaveState(Bundle outState) {
        // Nothing is saved until a hot page has arrived; the header is stored alongside the items.
        if (outState != null && items != null) {
            outState.putSerializable("VideoCommunityList", items);
            outState.putSerializable("VideoCommunityBean", headerInfo);
        }
    }

    @Override
    protected final boolean onRestoreState(Bundle savedState) {
        if (savedState != null) {
            items = (ArrayList<VideoGroupItemInfo>) savedState.getSerializable("VideoCommunityList");
            headerInfo = (VideoCommunityHeaderInfo) savedState.getSerializable("VideoCommunityBean");
            // Restore counts as done only when items were saved; returning false makes
            // onCreateView load from the network.
            if (items != null) {
                adapter.setItems(items);
                headerWidget.bindHeader(headerInfo);
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onLoad() {
        // The error widget's retry lands here and restarts from the header request.
        loadCommunityHome();
    }

    @Override
    public final void onResult(HttpTask task, Object result) {
        // Results are told apart by comparing the task with the two in-flight task fields.
        if (task == homeTask) {
            errorWidget.hideAll();

            if (result != null && result instanceof VideoCommunityHeaderInfo) {
                headerInfo = (VideoCommunityHeaderInfo)result;
                // Success chains the hot-list request; a failed header keeps any header and list
                // shown before.
                loadHotList();
                headerWidget.bindHeader(headerInfo);
            } else {
                if (headerInfo == null) {
                    errorWidget.showNetworkError();
                }
                // Only a pull refresh (isLoadingMore false) has a spinner to stop here.
                if (!isLoadingMore) {
                    listView.resetRefreshing();
                }
            }
            // Cleared last, so a new home load can start.
            homeTask = null;
        } else if (task == hotTask) {
            // The footer or pull spinner is reset before the result is checked, so it stops even
            // on failure.
            if (isLoadingMore) {
                listView.resetLoading();
            } else {
                listView.resetRefreshing();
            }

            if (result != null && result instanceof VideoGroupItemList) {
                itemList = (VideoGroupItemList) result;

                // An empty page is shown only as the first page (nextStart 0), which clears a
                // refreshed list; an empty later page only hides the footer and keeps the rows
                // already shown.
                if (!itemList.mInfoList.isEmpty()|| nextStart <= 0) {
                    items = itemList.mInfoList;
                    if (isLoadingMore) {
                        adapter.addItems(items);
                    } else {
                        adapter.setItems(items);
                    }

                    nextStart = itemList.start;

                    // The footer stays while start is below total; for example start 20 with total
                    // 35 shows it, and start 40 with total 35 hides it.
                    if (itemList.start >= itemList.total) {
                        listView.showFooter(false);
                    } else {
                        listView.showFooter(true);
                    }
                } else {
                    listView.showFooter(false);
                }
            } else {
                // A failed response leaves the footer visible in its error state. onLoadMore only
                // loads while the footer is visible.
                listView.setFooterState(ResponseStatus.HTTPRESPONE_UNKNOWN);
                listView.showFooter(true);
            }
            // Cleared after handling so the next loadHotList can run.
            hotTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 111 is the comment input started in onCommentRequested; the returned msg is
        // added to the first item whose id equals pendingId, and the list is redrawn.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            String msg = data.getStringExtra("msg");

            Iterator<VideoGroupItemInfo> iterator = adapter.getItems().iterator();
            while (iterator.hasNext()) {
                VideoGroupItemInfo info = iterator.next();
                if (info.id.equals(pendingId)) {
                    info.addCommentInfo(msg);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public final void onCommentRequested(String id, String category) {
        // The result handler reads only msg, so the item id is kept here.
        pendingId = id;
        Intent intent = new Intent(getActivity(), InputActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("cat", category);
        this.startActivityForResult(intent, 111);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null view from the superclass is returned unchanged, and none of the setup below
        // runs.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_community, container, false);
            listView = (PullAndLoadListView) rootView.findViewById(R.id.mylistview);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setOnCompleteListener(new CompleteListener() {

                @Override
                public void onComplete() {
                    // A pull refresh reloads the header, and the next hot result replaces the
                    // list. A pull while a next page is loading only ends the pull.
                    if (hotTask != null) {
                        listView.resetRefreshing();
                        return;
                    }
                    isLoadingMore = false;
                    loadCommunityHome();
                }

            });
            listView.setOnLoadMoreListener(new RetryListener() {

                @Override
                public void onLoadMore() {
                    // Marks the next hot result for appending rather than replacing.
                    isLoadingMore = true;
                    if (listView.getFooterVisibility() == View.VISIBLE) {
                        // Setting the footer back to OK clears an earlier error state before the
                        // retry.
                        listView.setFooterState(ResponseStatus.HTTPRESPONE_OK);
                        loadHotList();
                    }
                }

            });

            // 添加 list 的头部
            headerWidget = new CommunityHeaderView(getActivity());
            // The header is added before setAdapter, so it is part of the list from the start.
            listView.addHeaderView(headerWidget);

            adapter = new VideoGroupItemAdapter();
            adapter.setFromCircle();
            // The adapter calls onCommentRequested on this fragment when a comment is requested.
            adapter.setCallback(this);
            listView.setAdapter(adapter);

            // 隐藏 title bar 上的按钮
            View leftButton = rootView.findViewById(R.id.leftButtonTextView);
            leftButton.setVisibility(View.INVISIBLE);
            View rightButton = rootView.findViewById(R.id.rightButtonTextView);
            rightButton.setVisibility(View.INVISIBLE);

            errorWidget = (NetWorkErrorWidget) rootView.findViewById(R.id.activity_main_networkerrorwidget);
            // The retry calls onLoad, which reloads from the header step.
            errorWidget.setRetryListener(this);
            TextView textView = (TextView) rootView.findViewById(R.id.titleTextView);
            if (getArguments() != null) {
                String title = getArguments().getString("title");
                textView.setText(title);
            }

            // Saved state fills the list without a request; otherwise the header load starts at
            // once.
            if (!restoreState()) {
                loadCommunityHome();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are detached before cancel, so a late result cannot reach onResult after the
        // views are nulled.
        if (homeTask != null) {
            homeTask.setListener(null);
            homeTask.cancel(true);
            homeTask = null;
        }
        if (hotTask != null) {
            hotTask.setListener(null);
            hotTask.cancel(true);
            hotTask = null;
        }

        listView = null;
        items = null;
        itemList = null;
        headerInfo = null;
        // Unregistering from VideoGroupManager stops refresh calls to a detached header.
        if (headerWidget != null) {
            VideoGroupManager.getInstance().removeRefreshListener(headerWidget);
            headerWidget = null;
        }
        errorWidget = null;
    }
}
