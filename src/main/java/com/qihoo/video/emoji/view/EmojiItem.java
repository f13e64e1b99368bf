package com.qihoo.video.emoji.view;

import com.qihoo.video.emoji.model.EmojiEntry;

public final class EmojiItem {
    public EmojiEntry emoji;
    private int type;

    public EmojiItem(EmojiEntry param, int type) {
        this.emoji = param;
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }
}
