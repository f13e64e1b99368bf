package com.qihoo.video.emoji.view;

import com.qihoo.video.emoji.model.EmojiEntry;

public final class EmojiItem {
    public EmojiEntry emoji;
    private EmojiItemType type;

    public EmojiItem(EmojiEntry emoji, EmojiItemType type) {
        this.emoji = emoji;
        this.type = type;
    }

    public final EmojiItemType getType() {
        return this.type;
    }
}
