package com.qihoo.video.emoji;

/**
 * Literal ints; unlike R references they do not change when resources are regenerated.
 */
public final class EmojiAttrs {
    public static final int emojiSizeAttr = 2130968643;
    public static final int emojiPaddingAttr = 2130968660;
    public static final int emojiGapAttr = 2130968661;
}
