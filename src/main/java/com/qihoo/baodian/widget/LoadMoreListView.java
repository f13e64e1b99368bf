/*
 * A ListView with a load-more footer that asks a FinishCallback for more data when the user
 * scrolls to the end or taps the footer. The list registers itself as its own scroll listener. Any
 * listener passed to setOnScrollListener is stored and receives forwarded events. The loading flag
 * gates requests: it is set just before onFinish() and stays true until resetLoading(), so callers
 * must reset it after each load completes. setFooterState records the last response status, and
 * showFooter later uses it to decide whether the spinner shows.
 */
package com.qihoo.baodian.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.http.ResponseStatus;
import com.qihoo.widget.SaveStateListView;

/**
 * ListView，支持加载更多提示
 */
public class LoadMoreListView extends SaveStateListView implements AbsListView.OnScrollListener {

    protected LayoutInflater inflater;
    /**
     * 加载更多回调监听
     */
    private FinishCallback loadMoreListener;
    /**
     * 滑动监听, 如果在Activity中还想使用已有的监听器, 统一从该类中代理
     */
    private OnScrollListener scrollListener;
    /**
     * 是否已经在加载更多
     */
    protected boolean loading = false;
    /**
     * 加载更多View
     */
    protected RelativeLayout footerView;
    /**
     * 加载更多提示语文本
     */
    protected TextView footerLabel;
    /**
     * 加载进度条
     */
    protected ProgressBar footerProgress;

    /**
     * 上下文对象
     */
    private Context context = null;
    /**
     * 网络状态
     */
    protected ResponseStatus responseState = ResponseStatus.HTTPRESPONE_UNKNOWN;

    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(21)
    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent but not attached, so the layout params fit a list item
        // while addFooterView does the attaching.
        this.footerView = (RelativeLayout) inflater.inflate(R.layout.layout_load_more_footer, this, false);
        footerLabel = (TextView) footerView.findViewById(R.id.load_more_lab_view);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);

        // Added during construction, so the footer is in place before any adapter is set.
        addFooterView(this.footerView);
        this.footerView.setOnClickListener(new OnClickListener() {
            public final void onClick(View arg0) {
                // Tapping the footer starts a load when none is running; onScroll then starts no
                // other one until resetLoading.
                if (!loading && loadMoreListener != null) {
                    footerProgress.setVisibility(View.VISIBLE);
                    loading = true;
                    loadMoreListener.onFinish();
                }
            }
        });
        // 代理自己的onScroll
        super.setOnScrollListener(this);
    }

    /**
     * 重置加载更多功能的状态
     */
    public final void resetLoading() {
        // Call after every load finishes or fails; until then neither scrolling nor tapping the
        // footer issues another request.
        loading = false;
    }

    /**
     * 设置加载更多时的监听器
     */
    public final void setLoadMoreListener(FinishCallback listener) {
        this.loadMoreListener = listener;
    }

    /**
     * 设置Footer状态
     */
    public final void setFooterState(ResponseStatus status) {
        responseState = status;
        // The spinner is hidden first and re-shown only for OK. For example, TIMEOUT shows the
        // network_timeout text without a spinner, and any other non-OK status, including the
        // initial UNKNOWN, shows network_unKnow.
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
     * show=true re-attaches the footer if no footer is attached and shows the label, with the
     * spinner only for an OK responseState. show=false hides the footer parts and detaches the
     * footer, which also stops onScroll loads because they require a visible footer.
     */
    public void showFooter(boolean show){
        if(footerView == null) {
            footerView = (RelativeLayout) inflater.inflate(R.layout.layout_load_more_footer, this, false);
        }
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
            // The count check covers any footer, not footerView specifically.
            if (getFooterViewsCount() > 0) {
                removeFooterView(footerView);
            }
        }
    }

    public final void removeFooter() {
        this.removeFooterView(footerView);
    }

    public final int getFooterVisibility() {
        return footerView.getVisibility();
    }

    public final TextView getFooterLabel() {
        return footerLabel;
    }

    public final ProgressBar getFooterProgress() {
        return footerProgress;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes footers. For example, an empty adapter with only the footer
        // gives total 1 and footer count 1, so the method returns early. In that case the
        // forwarded listener gets no call either.
        boolean needLoad = totalItemCount != getFooterViewsCount();
        if (!needLoad) {
            return;
        }
        // 代理onScroll
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loadMoreListener != null) {
            // When every item fits on screen, the spinner is hidden. For example, 3 rows plus the
            // footer with all 4 visible gives 4 == 4. The check below may still show the spinner
            // again and start a load if none is running.
            if (visibleItemCount == totalItemCount) {
                footerProgress.setVisibility(View.GONE);
            }
            // True when the last item is on screen. For example, first 10, visible 6, total 16
            // gives 16 >= 16.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
            // A hidden footer disables auto-loading, even when the end is reached.
            if (!loading && loadMore && footerView.getVisibility() == View.VISIBLE) {
                // 如果没有正在加载更多，而且当前滑动到最底，并且footer为显示状态
                footerProgress.setVisibility(View.VISIBLE);
                loading = true;
                if (loadMoreListener != null) {
                    loadMoreListener.onFinish();
                }
            }
        }
    }

    /**
     * Scroll-state changes are only forwarded; they do not take part in the load decision here.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 代理onScrollStateChanged
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * 保存外部的滑动监听，由本类代理回调
     */
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the listener instead of handing it to ListView, so this view stays the real
        // scroll listener and forwards onScroll and onScrollStateChanged to it.
        this.scrollListener = l;
    }
}
