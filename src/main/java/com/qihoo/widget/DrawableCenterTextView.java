package com.qihoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {
   private int drawableOffset = 0;

   public DrawableCenterTextView(Context context) {
      super(context);
   }

   public DrawableCenterTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      Drawable[] drawables = this.getCompoundDrawables();
      if(drawables != null) {
         Drawable leftDrawable = drawables[0];
         Drawable rightDrawable = drawables[2];
         if(leftDrawable != null || rightDrawable != null) {
            float textWidth = this.getPaint().measureText(this.getText().toString());
            int drawablePadding = this.getCompoundDrawablePadding();
            int leftDrawableWidth = 0;
            int rightDrawableWidth = 0;
            if(leftDrawable != null) {
               leftDrawableWidth = leftDrawable.getIntrinsicWidth();
            }

            if(rightDrawable != null) {
               rightDrawableWidth = rightDrawable.getIntrinsicWidth();
            }

            float totalWidth = rightDrawableWidth + textWidth + leftDrawableWidth + drawablePadding;
            float paddingLeft = (this.getWidth() - totalWidth) / 2.0F;
            float paddingRight = (this.getWidth() - totalWidth) / 2.0F;
            if(leftDrawable != null && rightDrawable != null) {
               paddingRight = (float)this.getPaddingRight();
               paddingLeft = (this.getWidth() - (leftDrawableWidth + textWidth + drawablePadding)) / 2.0F;
            }

            if(this.drawableOffset > 0) {
               paddingLeft -= (float)this.drawableOffset;
            }

            this.setPadding((int)paddingLeft, this.getPaddingTop(), (int)paddingRight, this.getPaddingBottom());
         }
      }

      super.onDraw(canvas);
   }
}
