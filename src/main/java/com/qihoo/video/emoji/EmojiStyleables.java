/*
 * Groups attribute ids from R into two arrays, with index constants naming positions in them.
 */
package com.qihoo.video.emoji;

public final class EmojiStyleables {
    /**
     * Order matters: width sits at index 0 and height at index 1, matching the constants below.
     */
    public static final int[] emojiAttrsPair = {
        R.attr.emoji_width,
        R.attr.emoji_height
    };
    public static final int[] emojiAttrsQuad = {
        R.attr.emoji_left, R.attr.emoji_top, R.attr.emoji_right, R.attr.emoji_bottom
    };
    /** index into emojiAttrsPair */
    public static final int emojiWidthIndex = 0;
    /** index into emojiAttrsPair */
    public static final int emojiHeightIndex = 1;
    /** index into emojiAttrsQuad */
    public static final int emojiLeftIndex = 0;
}
