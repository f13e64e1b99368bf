/*
 * SeekBar that jumps to the touched spot on press and then lets the base class handle dragging as
 * usual.
 */
package com.qihoo.baodian.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class PlayerSeekBar extends SeekBar {

    public PlayerSeekBar(Context context) {
        super(context);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar reports the touch as unhandled.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                final int width = getWidth();
                final int x = (int)event.getX();
                float scale;
                // x is clamped to the bar and then scaled to the maximum, so width 400, x 100 and
                // max 1000 set 250.
                if (x < 0) {
                    scale = 0;
                } else if (x > width) {
                    scale = 1;
                } else {
                    scale = (float) x / (float) width;
                }
                setProgress((int) (scale * getMax()));
            } break;
        }
        // Every event, the press included, still goes to the base class.
        return super.onTouchEvent(event);
    }
}
