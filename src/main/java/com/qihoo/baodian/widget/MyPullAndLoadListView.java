/*
 * Empties initView so the inherited list and footer setup does not run through it. initFooterView
 * runs PullAndLoadListView's initView on demand. Until it is called, the footer fields stay null,
 * and footer methods must not be used.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MyPullAndLoadListView extends PullAndLoadListView {
    public MyPullAndLoadListView(Context context) {
        super(context);
    }

    public MyPullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void initView(Context context) {
        
    }
    
    public final void initFooterView(Context context) {
        super.initView(context);
    }
}
