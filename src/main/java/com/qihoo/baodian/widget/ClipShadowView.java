/*
 * Draws a half-transparent dark overlay with a clear circle and a 2-px white ring in the middle of
 * the view, sized from the clip dimensions given to setClipSize. The owner also reads getClipRect
 * for its bounds checks. The overlay bitmap is built in onSizeChanged and only drawn in onDraw, so
 * setClipSize must be called before the first size change for the hole to match.
 */
package com.qihoo.baodian.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 灰色遮图片罩层
 * <p/>
 */
public class ClipShadowView extends View {
    /**
     * 截图区域的宽度
     */
    private int clipWidth = 0;

    /**
     * 截图区域的高度
     */
    private int clipHeight = 0;

    /**
     * 遮罩的颜色(暗色)
     */
    private final int maskColor = 0x7f000000;

    /**
     * 遮罩(暗色)
     */
    private Bitmap maskBitmap;

    /**
     * 绘图工具
     */
    private Paint paint = new Paint();

    public ClipShadowView(Context context) {
        super(context);
    }

    public ClipShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 返回图片的截图区域
     * <p/>
     *
     * @return 返回图片的截图区域
     */
    public final RectF getClipRect() {
        // Centres a clipWidth by clipHeight box in the view, e.g. view 1080x1600 with clip 540
        // gives (270,530,810,1070). An unset size, or a view not larger on both axes, yields an
        // empty all-zero rectangle.
        RectF clipRect = new RectF();
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        if(clipWidth != 0 && clipHeight != 0){
            int horizontalPadding = (viewWidth - clipWidth) / 2;
            int verticalPadding = (viewHeight - clipHeight) / 2;
            if (horizontalPadding > 0 && verticalPadding > 0) {
                // 只有view比裁剪框大时才设置截图区域
                clipRect.set(horizontalPadding, verticalPadding, horizontalPadding + clipWidth, verticalPadding + clipHeight);
            }
        }

        return clipRect;
    }

    /**
     * view的onDraw事件
     * <p/>
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
        }
    }
    public final void setClipSize(int width,int height){
        clipWidth = width;
        clipHeight = height;
    }
    /**
     * view的onDetachedFromWindow事件
     * <p/>
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the overlay when detached; the next size change builds a new one.
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    /**
     * view的onSizeChanged事件
     * <p/>
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Bitmap tmpBitmap = maskBitmap;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The overlay covers the whole view at full alpha precision, so the cleared hole can be
        // truly transparent.
        maskBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        RectF clipRect = this.getClipRect();

        // 先画一个暗灰色的图层
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        // 再画一个稍大的白色圆作为边框
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // Radius is 2 px larger than the hole, so a 2-px white ring stays after the centre is
        // cleared below.
        canvas.drawCircle((clipRect.left + clipRect.right) / 2, (clipRect.top + clipRect.bottom) / 2, (clipRect.right - clipRect.left) / 2 + 2, paint);

        // 在灰色图层上“挖”一个透明的圆
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(this.getResources().getColor(android.R.color.transparent));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR erases pixels to fully transparent whatever the paint colour. The hole is
        // inscribed in the square clip rectangle, while bounds checks use the whole square.
        canvas.drawCircle((clipRect.left + clipRect.right) / 2, (clipRect.top + clipRect.bottom) / 2, (clipRect.right - clipRect.left) / 2, paint);

        // The old overlay is recycled only after the new one is drawn, so onDraw never gets a null
        // bitmap between the two.
        if (tmpBitmap != null) {
            tmpBitmap.recycle();
        }
    }



}
