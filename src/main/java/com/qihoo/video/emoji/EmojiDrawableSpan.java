/*
 * Supplies a bottom-aligned image span for one emoji entry. It builds a new BitmapDrawable from
 * the entry's bitmap each time the drawable is requested and sizes it from an optional target
 * height.
 */
package com.qihoo.video.emoji;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.qihoo.video.emoji.model.EmojiEntry;

public class EmojiDrawableSpan extends DynamicDrawableSpan {
    private EmojiEntry entry;
    private int height;
    private Context context;
    
    /**
     * The entry must be non-null, since getDrawable reads its bitmap unconditionally.
     */
    public EmojiDrawableSpan(final Context context, final EmojiEntry entry) {
        super(ALIGN_BOTTOM);
        this.context = context;
        this.entry = entry;
    }
    
    /**
     * A zero or negative height keeps the intrinsic size.
     */
    public final void setHeight(int height) {
        this.height = height;
    }
    
    @Override
    public Drawable getDrawable() {
        if(context != null && entry.bitmap != null) {
            Drawable drawable = new BitmapDrawable(context.getResources(), entry.bitmap);
            if(height > 0) {
                // Width keeps the aspect ratio: height 48 with a 96x64 intrinsic size gives bounds
                // of 72x48, and integer division truncates any remainder.
                drawable.setBounds(0, 0, height * drawable.getIntrinsicWidth()/drawable.getIntrinsicHeight(), height);
            } else {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                new StringBuilder("drawable.getIntrinsicWidth() ").append(drawable.getIntrinsicWidth())
                        .append("drawable.getIntrinsicHeight() ").append(drawable.getIntrinsicHeight());
            }
            return drawable;
        }
        // Returns an empty transparent drawable with zero bounds when there is no context or no bitmap, so nothing is drawn.
        return new ColorDrawable();
    }

}
