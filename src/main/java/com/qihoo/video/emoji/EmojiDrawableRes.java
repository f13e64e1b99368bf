package com.qihoo.video.emoji;

/**
 * Icons of the input bar and panel, read through R.
 */
public final class EmojiDrawableRes {
    public static final int emojiIcon = R.mipmap.emoji_normal;
    public static final int keyboardIcon = R.mipmap.keyboard_icon;
    public static final int deleteIcon = R.mipmap.emoji_delete;
    public static final int deletePressedBg = R.drawable.emoji_delete_pressed_bg;
    public static final int indicatorSelected = R.mipmap.emoji_indicator_selected;
    public static final int indicatorNormal = R.mipmap.emoji_indicator_normal;
}
