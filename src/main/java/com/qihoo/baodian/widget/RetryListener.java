package com.qihoo.baodian.widget;

/**
 * A no-argument callback for a load-more request.
 */
public interface RetryListener {
    public void onLoadMore();
}
