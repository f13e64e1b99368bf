/*
 * Reads the tag cloud's XML attributes once, at construction, into plain fields: vertical spacing,
 * horizontal spacing and a line limit.
 */
package com.zenveno.tagcloud.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.qihoo.baodian.AttrSets;

public final class TagCloudAttributes {
    private int verticalSpacing;
    private int horizontalSpacing;
    private int maxLines;

    public TagCloudAttributes(Context context, AttributeSet attrs) {
            // Indices 0, 1 and 2 below are positions in AttrSets.tagCloudAttrs. A null attrs, as
            // the one-argument TagCloudLayout constructor passes, leaves every value at its
            // default.
            TypedArray a = context.obtainStyledAttributes(attrs, AttrSets.tagCloudAttrs);

            try {
                this.verticalSpacing = a.getDimensionPixelSize(0, 5);
                this.horizontalSpacing = a.getDimensionPixelSize(1, 10);
                // The default of -1 means no line limit, which TagCloudLayout tests for
                // explicitly.
                this.maxLines = a.getInt(2, -1);
            } finally {
                // Recycling in finally returns the TypedArray even if a read throws.
                a.recycle();
            }

    }

    public final int getMaxLines() {
        return this.maxLines;
    }

    public final int getVerticalSpacing() {
        return this.verticalSpacing;
    }

    public final int getHorizontalSpacing() {
        return this.horizontalSpacing;
    }
}
