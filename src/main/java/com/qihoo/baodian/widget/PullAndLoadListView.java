/*
 * Adds a load-more footer to the pull-to-refresh list from PullListView. The initView override
 * builds and attaches the footer after the parent's own setup. onScroll first runs the parent's
 * handling. It then calls RetryListener.onLoadMore when the last item is on screen, the footer is
 * visible, no load or refresh is running, and the list is not idle. The scroll state it checks is
 * recorded in onScrollStateChanged. A cycle ends with resetLoading(), or resetFooter() to also
 * finish a refresh.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.http.ResponseStatus;

/**
 * 加载更多和刷新结合的Listview
 *
 */
public class PullAndLoadListView extends PullListView {

    /**
     * True from the moment onLoadMore is requested until resetLoading() clears it.
     */
    protected boolean loading = false;
    protected RelativeLayout footerView;
    protected TextView footerLabel;
    protected ProgressBar footerProgress;
    private RetryListener loadMoreListener;
    private Context context;
    protected ResponseStatus responseState = ResponseStatus.HTTPRESPONE_UNKNOWN;

    public PullAndLoadListView(Context context) {
        super(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * 重置加载更多状态
     */
    public final void resetLoading() {
        // Hides the spinner only if a load was running, so a spinner shown by setFooterState(OK)
        // while idle is left alone.
        if (loading) {
            loading = false;
            footerProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        this.context = context;
        // This inflates load_more_footer, not the layout_load_more_footer used by
        // LoadMoreListView. The label and spinner ids have the same names in both.
        this.footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
        footerLabel = (TextView) footerView.findViewById(R.id.load_more_lab_view);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);

        addFooterView(this.footerView);
    }

    /**
     * 设置加载更多监听
     *
     * @param listener listener
     */
    public final void setOnLoadMoreListener(RetryListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * 设置Footer状态
     * */
    public final void setFooterState(ResponseStatus status) {
        // Records the status for showFooter, then sets the label. Only OK keeps the spinner
        // visible; TIMEOUT and every other status show text only.
        responseState = status;
        footerProgress.setVisibility(View.GONE);
        if (status == ResponseStatus.HTTPRESPONE_TIMEOUT) {
            footerLabel.setText(context.getResources().getString(R.string.network_timeout));
        } else if (status == ResponseStatus.HTTPRESPONE_OK) {
            footerLabel.setText(context.getResources().getString(R.string.loading));
            footerProgress.setVisibility(View.VISIBLE);
        } else {
            footerLabel.setText(context.getResources().getString(R.string.network_unKnow));
        }

    }

    /**
     * There is no null check here, so initView must already have created footerView.
     */
    public final void showFooter(boolean show){
        if(show){
            if(getFooterViewsCount()==0){
                addFooterView(footerView);
            }
            footerView.setVisibility(View.VISIBLE);
            footerLabel.setVisibility(View.VISIBLE);
            if(responseState != ResponseStatus.HTTPRESPONE_OK){
                footerProgress.setVisibility(View.GONE);
            }else {
                footerProgress.setVisibility(View.VISIBLE);
            }
        }else{
            footerView.setVisibility(View.GONE);
            footerLabel.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);
            if (getFooterViewsCount() > 0) {
                removeFooterView(footerView);
            }
        }
    }

    /**
     * 重置加载更多和刷新状态
     */
    public final void resetFooter() {
        resetLoading();
        finishRefresh();
    }

    /**
     * footer显示状态
     * */
    public final int getFooterVisibility() {
        return footerView.getVisibility();
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        
        if (loadMoreListener != null) {
            boolean loadMore = (firstVisibleItem + visibleItemCount >= totalItemCount);
            if (footerView.getVisibility() == View.VISIBLE && (!loading && loadMore)) {
                // 没有正在加载更多，而且当前滑动到最底，并且footer为显示状态
                if (refreshState == STATE_REFRESHING) {
                    return;
                }
                // onScroll can also arrive while the list is idle, for example during layout.
                // Requiring a touch or fling state keeps such a call from starting a load.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                footerProgress.setVisibility(View.VISIBLE);
                // Set before onLoadMore, so later scroll events do not repeat the request until
                // resetLoading.
                loading = true;

                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    /**
     * Starts at 0, which is SCROLL_STATE_IDLE, so no load starts before the first state change.
     */
    private int scrollState;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored before calling the parent, so any onScroll that follows sees the current state.
        this.scrollState = scrollState;
        super.onScrollStateChanged(view, scrollState);
    }
}
