package com.qihoo.video.emoji.view;

import android.app.Activity;
import android.view.View;

public interface EmojiEditorHost {

    /**
     * 设置表情盘面板高度
     */
    void setPanelHeight(int height);

    /**
     * 获取表情盘面板
     */
    View getEmojiPanel();

    /**
     * 获取键盘view
     */
    View getKeyboardView();

    /**
     * editText
     */
    EmojiEditText getEditText();

    /**
     * 隐藏键盘
     */
    void hideKeyboard();

    /**
     * 显示键盘
     */
    void showKeyboard();

    /**
     * 获取当前host activity
     */
    Activity getHostActivity();
}
