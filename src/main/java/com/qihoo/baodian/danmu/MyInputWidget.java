/*
 * Supplies the chat input panel layout and the emoji and keyboard icon resources to
 * EmojiInputWidget, which reads them through the three overridden getters; the two constructors
 * only pass through to the parent.
 */
package com.qihoo.baodian.danmu;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo.baodian.R;
import com.qihoo.video.emoji.view.EmojiInputWidget;

/**
 * 输入组件
 */
public class MyInputWidget extends EmojiInputWidget {

    public MyInputWidget(Context context) {
        super(context);
    }

    public MyInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.chat_inputpanel;
    }

    @Override
    protected final int getEmojiIconRes() {
        return R.mipmap.emoji_normal;
    }

    @Override
    protected final int getKeyboardIconRes() {
        return R.mipmap.keyboard_icon;
    }
}
