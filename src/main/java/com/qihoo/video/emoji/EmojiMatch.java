/*
 * Carries one tag match: its text, its start and end offsets, and an optional span.
 */
package com.qihoo.video.emoji;

public final class EmojiMatch {
    public String name;
    public int start;
    public int end;
    public Object span;
}
