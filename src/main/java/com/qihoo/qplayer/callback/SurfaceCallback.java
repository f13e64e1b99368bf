package com.qihoo.qplayer.callback;

/**
 * surface regist and unregist interface
 *
 */
public interface SurfaceCallback {
    /**
     * surface ok callback.
     */
    void onSurfaceCreated();

    /**
     * surface cleared callback.
     */
    void onSurfaceDestroyed();
}
