package com.qihoo.baodian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.search.RefreshListener;
import com.qihoo.util.DensityUtils;

/**
 * 下拉刷新的ListView
 *
 * A header above the first row follows a downward pull from the top of the list. Released once it
 * is fully shown, the list turns to the refreshing state and tells the CompleteListener, which
 * loads the first page again and ends the state with finishRefresh.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    protected static final int STATE_PULL = 10002;
    protected static final int STATE_RELEASE = 10003;
    protected static final int STATE_DONE = 10004;
    protected static final int STATE_REFRESHING = 10005;

    /** The pull moves the header by a third of the finger's distance. */
    private static final int PULL_RATIO = 3;

    protected int refreshState = STATE_DONE;
    private TextView headerView;
    private int headerHeight;
    private int headerPadding;
    private float downY = -1;
    private CompleteListener completeListener;
    private RefreshListener refreshListener;
    private OnScrollListener scrollListener;

    public PullListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
        initView(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
        initView(context);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
        initView(context);
    }

    /**
     * Adds the pull header, so it sits above every header the caller adds.
     */
    protected void initView(Context context) {
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.home_pull_to_refresh);
        headerPadding = DensityUtils.dip2px(context, 15);
        headerView.setPadding(0, headerPadding, 0, headerPadding);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        showHeader(0);
        headerView.setVisibility(View.INVISIBLE);
        addHeaderView(headerView, null, false);
    }

    /**
     * Shows the top {@code visible} pixels of the header (0 hides it).
     */
    private void showHeader(int visible) {
        headerView.setPadding(0, headerPadding + Math.min(visible, headerHeight) - headerHeight, 0,
                headerPadding);
    }

    private void setState(int state) {
        refreshState = state;
        if (headerView == null) {
            return;
        }
        // Hidden while idle, so its text is not taken for something on screen.
        headerView.setVisibility(state == STATE_DONE ? View.INVISIBLE : View.VISIBLE);
        switch (state) {
            case STATE_PULL:
                headerView.setText(R.string.home_pull_to_refresh);
                break;
            case STATE_RELEASE:
                headerView.setText(R.string.home_release_to_refresh);
                break;
            case STATE_REFRESHING:
                headerView.setText(R.string.home_refreshing);
                showHeader(headerHeight);
                break;
            default:
                showHeader(0);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerView != null && refreshState != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The start is taken at the first move seen at the top, as a row may have
                    // taken the down event.
                    if (downY < 0 && getFirstVisiblePosition() == 0) {
                        downY = ev.getY();
                    }
                    if (downY >= 0) {
                        int pulled = (int) (ev.getY() - downY) / PULL_RATIO;
                        if (pulled > 0) {
                            showHeader(pulled);
                            setState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
                        } else if (refreshState != STATE_DONE) {
                            setState(STATE_DONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    if (refreshState == STATE_RELEASE) {
                        setState(STATE_REFRESHING);
                        if (completeListener != null) {
                            completeListener.onComplete();
                        }
                    } else if (refreshState == STATE_PULL) {
                        setState(STATE_DONE);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Refreshes as a released pull would: scrolls to the top, shows the refreshing header and
     * tells the CompleteListener. Does nothing while a refresh is running.
     */
    public void startRefresh() {
        if (refreshState != STATE_REFRESHING) {
            setSelection(0);
            setState(STATE_REFRESHING);
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }

    /**
     * Ends the refreshing state and hides the header; the RefreshListener hears of it.
     */
    public void finishRefresh() {
        setState(STATE_DONE);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void resetRefreshing() {
        finishRefresh();
    }

    public void stopLoading() {
        finishRefresh();
    }

    public void setOnCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * The list keeps itself as its scroll listener and hands each event on to this one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
