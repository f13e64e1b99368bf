package com.qihoo.video.emoji.view;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

public final class EmojiGridView extends GridView {
    public EmojiGridView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec =  View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
