/*
 * Flow-layout ViewGroup that wraps child tag views left to right into lines, optionally capped at
 * maxLines. Children come from a BaseAdapter: setAdapter registers an AdapterDataObserver, and
 * each onChanged notification calls refreshViews. refreshViews rebuilds all children and binds
 * each one's click to its position. onMeasure and onLayout run the same wrapping walk over
 * non-GONE children, one to size the layout and one to place children, so their line-break rules
 * must stay in step.
 */
package com.zenveno.tagcloud.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class TagCloudLayout extends ViewGroup {
    /**
     * Read at click time, so a listener set after the views are built still receives taps.
     */
    OnTagClickListener onTagClickListener;
    private int maxLines;
    private BaseAdapter adapter;
    private AdapterDataObserver dataObserver;
    private int verticalSpacing;
    private int horizontalSpacing;

    /**
     * Rebuilds from scratch: all children are removed and each adapter position gets a new view,
     * so earlier views and their state are discarded. A null or empty adapter just clears the
     * layout.
     */
    final void refreshViews() {
        if (this.adapter != null && this.adapter.getCount() != 0) {
            this.removeAllViews();
            for (int i = 0; i < this.adapter.getCount(); i++) {
                View itemView = this.adapter.getView(i, null, this);
                // Copied into a final local so each click handler reports its own index.
                final int position = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (onTagClickListener != null)
                            onTagClickListener.onTagClick(TagCloudLayout.this, position);
                    }
                });
                this.addView(itemView);
            }
            this.invalidate();
        } else {
            this.removeAllViews();
        }
    }

    public TagCloudLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TagCloudLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TagCloudAttributes tca = new TagCloudAttributes(context, attrs);
        verticalSpacing = tca.getVerticalSpacing();
        horizontalSpacing = tca.getHorizontalSpacing();
        maxLines = tca.getMaxLines();
    }

    public final void setAdapter(BaseAdapter adapter) {
        // Only the first adapter is kept; later calls are ignored, and the observer stays
        // registered on that first adapter.
        if (this.adapter == null) {
            this.adapter = adapter;
            if (dataObserver == null) {
                dataObserver = new AdapterDataObserver(this);
                this.adapter.registerDataSetObserver(dataObserver);
            }
            refreshViews();
        }
    }

    public final void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    /**
     * Children get plain ViewGroup.LayoutParams, so only width and height are read from XML.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // width spans the whole layout, so the right-edge test below subtracts paddingRight
        // explicitly.
        int width = r - l;
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int currentMaxHeight = 0;
        int currentLineNum = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE) {
                int mw = view.getMeasuredWidth();
                int mh = view.getMeasuredHeight();
                // A child that would cross the right padding starts a new line. Example: width
                // 300, paddings of 10, childLeft 200, mw 100: 200+100+10 = 310 > 300, so it moves
                // to x = 10.
                if (childLeft + mw + paddingRight > width) {
                    childLeft = getPaddingLeft();
                    // The new line starts below the tallest child of the previous line plus
                    // verticalSpacing.
                    childTop += currentMaxHeight + verticalSpacing;
                    currentMaxHeight = mh;
                    currentLineNum++;
                    if (maxLines == -1 || currentLineNum <= maxLines) {
                        view.layout(childLeft, childTop, childLeft + mw, childTop + mh);
                        childLeft += mw + horizontalSpacing;
                    } else {
                        // Past maxLines, this child and all later ones are not positioned in this
                        // pass; onMeasure stops at the same child, so the measured height excludes
                        // them.
                        return;
                    }
                } else {
                    currentMaxHeight = Math.max(mh, currentMaxHeight);
                    view.layout(childLeft, childTop, childLeft + mw, childTop + mh);
                    childLeft += mw + horizontalSpacing;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout's width comes from the width spec alone, never from its children.
        int widthSize = resolveSize(0, widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int heightSize = paddingTop;
        int currentWidth = paddingLeft;
        int currentMaxHeight = 0;
        int currentLineNum = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // Children are measured against the parent specs minus padding, so a match_parent
            // child fills the inner width.
            child.measure(getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, lp.height));
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same wrap test as onLayout, so both passes assign children to the same lines.
            if (currentWidth + childWidth + paddingRight > widthSize) {
                currentLineNum++;
                if (maxLines == -1 || currentLineNum <= maxLines) {
                    currentWidth = paddingLeft;
                    heightSize += currentMaxHeight + verticalSpacing;
                    currentMaxHeight = childHeight;
                    // The wrapping child opens the new line, so its width is added after the
                    // reset.
                    currentWidth += childWidth + horizontalSpacing;
                } else {
                    // Stopping here leaves out the overflowing child's height; the last kept
                    // line's height is added after the loop.
                    break;
                }
            } else {
                currentMaxHeight = Math.max(childHeight, currentMaxHeight);
                currentWidth += childWidth + horizontalSpacing;
            }
        }
        // The final line's height is never added inside the loop, so it is added here with the
        // bottom padding. Example: two lines of 40px tags, top and bottom padding 8, spacing 5:
        // 8+40+5+40+8 = 101.
        heightSize += paddingBottom + currentMaxHeight;
        // resolveSize then reconciles the computed height with the height spec.
        setMeasuredDimension(widthSize, resolveSize(heightSize, heightMeasureSpec));
    }

}
