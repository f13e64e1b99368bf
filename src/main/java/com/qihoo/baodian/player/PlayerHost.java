package com.qihoo.baodian.player;

import android.view.ViewGroup;

/**
 * getPlayerLayout must return a non-null layout; it hosts the playing widget.
 */
public interface PlayerHost {

    ViewGroup getPlayerLayout();
    void onFullscreenEntered();
    void onFullscreenExited();

    void onPlaybackCompleted();
}
