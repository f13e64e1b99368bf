package com.qihoo.baodian.widget;

/**
 * A no-argument callback for a retry request.
 */
public interface RetryListener {
    public void onRetry();
}
