package com.qihoo.video.emoji.view;

/**
 * Kind of a grid cell: an emoji, the delete key, or an empty filler.
 */
public enum EmojiItemType {
    EMOJI, DELETE, EMPTY
}
