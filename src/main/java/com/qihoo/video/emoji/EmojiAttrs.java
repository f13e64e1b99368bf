/*
 * Holds three public integer constants written as literals rather than read from R.
 */
package com.qihoo.video.emoji;

public final class EmojiAttrs {
    public static final int gridItemLayout = 2130968643;
    public static final int inputBarLayout = 2130968660;
    public static final int panelLayout = 2130968661;
}
