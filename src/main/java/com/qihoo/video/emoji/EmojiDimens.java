/*
 * Exposes the emoji size dimension resource id from R under a fixed name.
 */
package com.qihoo.video.emoji;

public final class EmojiDimens {
    public static final int emojiDimenId = R.dimen.emoji_size;
}
