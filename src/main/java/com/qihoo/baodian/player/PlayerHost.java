package com.qihoo.baodian.player;

import android.view.ViewGroup;

/**
 * onDone must return a non-null layout; it hosts the playing widget.
 */
public interface PlayerHost {

    ViewGroup onDone();
    void onPlayed();
    void onPaused();

    void onPlaybackCompleted();
}
