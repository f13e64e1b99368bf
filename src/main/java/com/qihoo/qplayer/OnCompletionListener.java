package com.qihoo.qplayer;

/**
 * Interface definition for a callback to be invoked when the end of a media
 *  source has been reached during playback.
 */
public interface OnCompletionListener
{
    /**
     * Called when the end of a media source has been reached during playback.
     */
    void onCompletion();
}
