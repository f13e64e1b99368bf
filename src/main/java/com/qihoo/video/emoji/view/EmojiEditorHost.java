package com.qihoo.video.emoji.view;

import android.app.Activity;
import android.view.View;

public interface EmojiEditorHost {

    /**
     * 设置表情盘面板高度
     */
    void setPanelHeight(int height);

    /**
     * 获取宿主view
     */
    View getHostView();

    /**
     * 获取表情盘面板
     */
    View getEmojiPanel();

    /**
     * editText
     */
    EmojiEditText getEditText();

    /**
     * 显示键盘图标
     */
    void showKeyboardIcon();

    /**
     * 显示表情图标
     */
    void showEmojiIcon();

    /**
     * 获取当前host activity
     */
    Activity getHostActivity();
}
