package com.qihoo.video.emoji;

/**
 * Texts of the input bar's toasts (empty input, over the length limit), read through R.
 */
public final class EmojiIds {
    public static final int inputEmptyText = R.string.emojiinput_input_empty;
    public static final int overLimitText = R.string.emojiinput_over_limit;
}
