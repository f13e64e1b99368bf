package com.qihoo.video.emoji;

/**
 * View ids of the input bar, panel and grid cell layouts, read through R.
 */
public final class EmojiIdRes {
    public static final int editText = R.id.emoji_edit_text;
    public static final int emojiButton = R.id.emoji_button;
    public static final int inputBar = R.id.emojiinput_inputbar;
    public static final int counterText = R.id.emoji_counter_text;
    public static final int sendButton = R.id.emoji_send_button;
    public static final int emojiImage = R.id.emoji_image;
    public static final int emojiPager = R.id.emoji_pager;
    public static final int emojiIndicator = R.id.emoji_indicator;
}
