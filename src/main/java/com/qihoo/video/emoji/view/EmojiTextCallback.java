package com.qihoo.video.emoji.view;

/**
 * Told the display length of the text after each change, and whether a typed newline asks to send.
 */
public interface EmojiTextCallback {
    void updateCount(int displayLength, boolean sendRequested);
}
