package com.qihoo.baodian.player;

/**
 * Listener notified when the player enters or leaves full screen.
 */
public interface PlaybackStateListener {
    /**
     * 进入全屏回调函数
     */
    void onFullscreenEntered();

    /**
     *退出全屏回调函数
     */
    void onFullscreenExited();
}
