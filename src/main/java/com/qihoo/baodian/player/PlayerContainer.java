/*
 * Hosts one overlay at a time. setContentView removes the overlay added before and adds the new
 * one, full width, wrap-content height and centered. The new overlay is kept in contentView for
 * subclasses.
 */
package com.qihoo.baodian.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * 播放器父容器
 */
public class PlayerContainer extends VideoContainer {


    public PlayerContainer(Context context) {
        super(context);
    }

    public PlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected BasePlayerOverlay contentView;

    public final void setContentView(BasePlayerOverlay contentView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // This is null on the first call, so nothing is removed. Passing the same overlay again
        // removes it and then adds it back.
        if (this.contentView != null) {
            removeView(this.contentView);
        }

        addView(contentView, params);
        this.contentView = contentView;
    }
}
