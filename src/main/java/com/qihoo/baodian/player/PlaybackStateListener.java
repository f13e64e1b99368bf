package com.qihoo.baodian.player;

/**
 * Listener notified when playback switches between playing and paused.
 */
public interface PlaybackStateListener {
    /**
     * 播放回调函数
     */
    void onPlayed();

    /**
     *暂停回调函数
     */
    void onPaused();
}
