/*
 * Keeps the load-more footer attached when there is nothing more to load, and shows a footer image
 * in place of the label and spinner. The image is looked up once, right after the parent
 * constructor has built and added the footer. showFooter(false) also sets the inherited loading
 * flag. That flag blocks both scroll-triggered and tap-triggered loads until resetLoading() is
 * called.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.baodian.R;
import com.qihoo.http.ResponseStatus;

/**
 * 加载更多的ListView，没有更多数据时不移除footer，而是显示底部图片并停止自动加载
 */
public class LoadMoreAddFooterListView  extends LoadMoreListView{
    private ImageView footerImage;

    public LoadMoreAddFooterListView(Context context) {
        super(context);
        initFooterImage();
    }

    public LoadMoreAddFooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooterImage();
    }

    public LoadMoreAddFooterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooterImage();
    }

    private void initFooterImage(){
        // Runs after the parent constructor has inflated footerView and added it to this list, so
        // the lookup can reach the footer's views.
        footerImage = (ImageView)findViewById(R.id.load_more_footer_imageview);
    }


    @Override
    public final void showFooter(boolean show){
        if(footerView == null) {
            footerView = (RelativeLayout) inflater.inflate(R.layout.layout_load_more_footer, this, false);
        }
        if(show){
            // Re-adds the footer only when none is attached, for example after removeFooter(), so
            // it is never added twice.
            if(getFooterViewsCount()==0){
                addFooterView(footerView);
            }
            footerView.setVisibility(View.VISIBLE);
            footerImage.setVisibility(View.GONE);
            footerLabel.setVisibility(View.VISIBLE);
            if(responseState != ResponseStatus.HTTPRESPONE_OK){
                footerProgress.setVisibility(View.GONE);
            }else {
                footerProgress.setVisibility(View.VISIBLE);
            }
        }else{
            // No request is made here. Setting loading makes onScroll and the footer click skip
            // their load, and footerView keeps its current visibility. Loads resume only after
            // resetLoading(); showFooter(true) alone does not clear the flag.
            loading = true;
            footerLabel.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);
            footerImage.setVisibility(View.VISIBLE);
        }
    }
}
