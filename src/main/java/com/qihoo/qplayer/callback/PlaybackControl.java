package com.qihoo.qplayer.callback;

/**
 * Play and pause contract, implemented by the player controller.
 */
public interface PlaybackControl {

    /**
     * start play video
     */
    void start();
    
    /**
     * pause play video
     */
    void pause();

}
