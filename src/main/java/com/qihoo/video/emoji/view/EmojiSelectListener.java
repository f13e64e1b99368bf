package com.qihoo.video.emoji.view;

public interface EmojiSelectListener {
    public void onEmojiSelected(EmojiItem emojiItem);
}
