package com.qihoo.baodian.widget;

/**
 * A no-argument callback for a finish event.
 */
public interface FinishCallback {
    public void onFinish();
}
