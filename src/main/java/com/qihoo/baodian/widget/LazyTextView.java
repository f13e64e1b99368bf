/*
 * Stops a TextView from refreshing its drawable state while the state set contains state_selected,
 * by skipping the superclass call in that case. callDrawableStateChanged lets outside code force
 * the refresh anyway.
 */
package com.qihoo.baodian.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 需求：取消TextView选中状态。
 * 注：不准确的说法: 当系统调用drawableStateChanged时不会调用super.drawableStateChanged()实现，达到选中状态不变的效果
 */
@TargetApi(21)
public class LazyTextView extends TextView {

    /**
     * Runs the superclass refresh directly, bypassing the selected-state check in the override
     * below.
     */
    public final void callDrawableStateChanged() {
        super.drawableStateChanged();
    }

    public LazyTextView(Context context) {
        super(context);
    }

    public LazyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LazyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }




    @Override
    protected void drawableStateChanged() {
        boolean isStateSelected = false ;
        int[] drawableState = getDrawableState() ;
        if(drawableState != null){
            int i = 0 ;
            for(i = 0 ; i < drawableState.length ;i++){
                if(drawableState[i] == android.R.attr.state_selected){
                    isStateSelected = true ;
                    break ;
                }
            }
        }
        //当系统调用drawableStateChanged时不会调用super.drawableStateChanged()实现，达到选中状态不变的效果
        if(!isStateSelected){
            super.drawableStateChanged();
        }

    }

}
