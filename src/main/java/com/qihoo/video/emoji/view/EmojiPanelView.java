package com.qihoo.video.emoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.video.emoji.EmojiAttrs;
import com.qihoo.video.emoji.EmojiDimens;
import com.qihoo.video.emoji.EmojiDrawableRes;
import com.qihoo.video.emoji.EmojiIdRes;
import com.qihoo.video.emoji.EmojiManager;
import com.qihoo.video.emoji.EmojiStyleables;
import com.qihoo.video.emoji.model.EmojiEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class EmojiPanelView extends RelativeLayout implements AdapterView.OnItemClickListener, EmojiClickListener {

    private EmojiSelectListener listener;

    private int emojiPerPage = 15;
    private int columnCount = 5;

    WrapContentHeightViewPager pager;
    LinearLayout indicatorLayout;

    List<List<EmojiItem>> emojiPages;
    ArrayList<View> pageViews;

    public EmojiPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(EmojiAttrs.panelLayout, this);
        pager = (WrapContentHeightViewPager) findViewById(EmojiIdRes.emojiPager);
        indicatorLayout = (LinearLayout) findViewById(EmojiIdRes.emojiIndicator);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, EmojiStyleables.emojiAttrsPair);
            columnCount = a.getInt(EmojiStyleables.emojiWidthIndex, columnCount);
            emojiPerPage = ((a.getInt(EmojiStyleables.emojiHeightIndex, emojiPerPage / columnCount))
                    * columnCount);
            a.recycle();
        }

        buildPages();
        setupGrids();
        setupIndicator();

        pager.setAdapter(new EmojiPagerAdapter(pageViews));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int arg0) {
            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
            }

            @Override
            public void onPageSelected(final int position) {
                for (int i = 0; i < pageViews.size(); i++) {
                    final ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
                    imageView.setImageResource(i == position ? EmojiDrawableRes.indicatorSelected : EmojiDrawableRes.indicatorNormal);
                }
            }
        });
    }

    private void buildPages() {
        final Map entries =
                this.isInEditMode() ? new HashMap() : EmojiManager.getInstance().getEntries();
        emojiPages = new ArrayList<List<EmojiItem>>();
        List<EmojiItem> page = new ArrayList<EmojiItem>();
        int i = 0;
        for (final Iterator it = entries.values().iterator(); it.hasNext(); i++) {
            if (i == emojiPerPage - 1) {
                page.add(new EmojiItem(null, EmojiItemType.DELETE));
                emojiPages.add(page);
                page = new ArrayList<EmojiItem>();
                i = 0;
            }
            page.add(new EmojiItem((EmojiEntry) it.next(),
                    EmojiItemType.EMOJI));
        }
        while (i < emojiPerPage - 1) {
            page.add(new EmojiItem(null, EmojiItemType.EMPTY));
            i++;
        }
        page.add(new EmojiItem(null, EmojiItemType.DELETE));
        emojiPages.add(page);
    }

    private void setupGrids() {
        pageViews = new ArrayList<View>();
        for (int i = 0; i < emojiPages.size(); i++) {
            final EmojiGridView emojiGrid = new EmojiGridView(getContext());
            final EmojiGridAdapter emojiGridAdapter =
                    new EmojiGridAdapter(getContext(),
                            emojiPages.get(i));
            emojiGrid.setAdapter(emojiGridAdapter);
            emojiGrid.setOnItemClickListener(this);
            emojiGrid.setNumColumns(columnCount);
            emojiGrid.setBackgroundColor(Color.TRANSPARENT);
            emojiGrid.setHorizontalSpacing(1);
            emojiGrid.setVerticalSpacing(1);
            emojiGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            emojiGrid.setCacheColorHint(Color.TRANSPARENT);
            emojiGrid.setPadding(5, 0, 5, 0);
            emojiGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            emojiGrid
                    .setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            emojiGrid.setGravity(Gravity.CENTER);
            emojiGridAdapter.setItemClickListener(this);
            pageViews.add(emojiGrid);
        }
    }

    private void setupIndicator() {
        final int imageSize =
                getContext().getResources().getDimensionPixelSize(EmojiDimens.emojiDimenId);
        for (int i = 0; i < pageViews.size(); i++) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(i == 0 ? EmojiDrawableRes.indicatorSelected : EmojiDrawableRes.indicatorNormal);

            final LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(imageSize, imageSize);
            params.leftMargin = imageSize / 2;
            params.rightMargin = imageSize / 2;
            indicatorLayout.addView(imageView, params);
        }

        if (pageViews.size() == 1) {
            indicatorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEmojiClick(ImageView image) {
        final EmojiItem emojiItem = (EmojiItem) image.getTag();
        if ((emojiItem != null) && (listener != null)) {
            listener.onEmojiSelected(emojiItem);
        }
    }

    public void setEmojiSelectListener(EmojiSelectListener emojiSelectListener) {
        listener = emojiSelectListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof RelativeLayout) {
            final RelativeLayout itemView = (RelativeLayout) view;
            final ImageView image = (ImageView) itemView.getChildAt(0);
            final EmojiItem emojiItem = (EmojiItem) image.getTag();
            if ((emojiItem != null) && (listener != null)) {
                listener.onEmojiSelected(emojiItem);
            }
        }
    }

    /**先按不限高度测量；若父布局给定的精确高度更小且当前不可见，则按原规格重新测量*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));

        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        new StringBuilder().append("measuredHeight: ").append(getMeasuredHeight()).toString();
        if (specMode == MeasureSpec.EXACTLY) {
            if (specSize < getMeasuredHeight() && getVisibility() == View.INVISIBLE) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

    }

}
