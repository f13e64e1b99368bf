package com.qihoo.video.emoji.view;

/**
 * Told when the soft keyboard shows (true) or hides (false).
 */
public interface InputVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
