package com.qihoo.video.emoji;

/**
 * View ids read through R, so they follow resource regeneration.
 */
public final class EmojiIds {
    public static final int emojiIconId = R.id.iv_emoji_icon;
    public static final int emojiIconAltId = R.id.alt_emoji_icon;
}
