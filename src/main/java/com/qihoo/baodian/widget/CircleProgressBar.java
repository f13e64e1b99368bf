/*
 * Circular progress view drawn as a background ring, a filled center dot and a progress arc that
 * starts at the top. It begins in indeterminate mode, where an endlessly repeating ValueAnimator
 * serves only as a frame tick: each update rotates the arc and grows or shrinks it, and onDraw
 * reads those angles. The first setProgress call switches to determinate mode for good, and the
 * arc then covers progress/maxProgress of the circle. Window visibility starts and stops the
 * animator, and detaching stops it.
 */
package com.qihoo.baodian.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.baodian.AttrSets;

/**
 * 环形进度条
 *
 */
public class CircleProgressBar extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * 背景色
     */
    private int backgroundColor;

    /**
     * 最大进度
     */
    private int maxProgress;

    /**
     * 进度条当前进度
     */
    private int progress;

    /**
     * 是否是不确定模式
     */
    private boolean indeterminate = true;

    /**
     * 不确定模式下的动画角度
     */
    private int startAngle;
    /**
     * Arc length in degrees, kept between 0 and 360 by onAnimationUpdate.
     */
    private int sweepAngle;
    /**
     * Extra rotation used while the arc shrinks: the arc's end then stays at the rotating start
     * angle and its beginning moves up to meet it.
     */
    private int angleOffset;
    /**
     * Degrees added to sweepAngle per update; its sign flips at 0 and 360, and start and stop
     * reset it to positive.
     */
    private int sweepSpeed = 6;

    /**
     * 画笔
     */
    private Paint paint = new Paint();

    /**
     * 动画
     */
    private ValueAnimator animator;

    /**
     * 覆盖色
     */
    private int progressColor;

    /**
     * 线条宽
     */
    private float strokeWidth;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attribute indices 0–4 follow the order of AttrSets.circleProgressAttrs; unset attributes
        // take the defaults below, such as a 5 px stroke and a maximum of 100.
        TypedArray array = context.obtainStyledAttributes(attrs, AttrSets.circleProgressAttrs);

        backgroundColor = array.getColor(0, Color.RED);
        progressColor = array.getColor(1, Color.GREEN);
        strokeWidth = array.getDimension(2, 5);
        maxProgress = array.getInteger(3, 100);
        progress = array.getInteger(4, 0);

        array.recycle();

        // The values 0..10 are never read; with infinite reverse repeats, the animator only
        // supplies an update callback each frame.
        animator = ValueAnimator.ofInt(0, 10);
        animator.setDuration(400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(this);
    }

    public final void start() {
        if (!animator.isRunning()) {
            startAngle = 0;
            sweepAngle = 0;
            angleOffset = 0;

            if (sweepSpeed < 0) sweepSpeed = -sweepSpeed;

            animator.start();
        }
    }

    /**
     * Negative values throw, and values above maxProgress are clamped: 150 with a maximum of 100
     * becomes 100.
     */
    public final synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress <= maxProgress) {
            this.progress = progress;
            indeterminate = false;
            postInvalidate();
        }
    }

    public final void stop() {
        if (animator.isRunning()) {
            animator.cancel();
        }

        startAngle = 0;
        sweepAngle = 0;
        angleOffset = 0;

        if (sweepSpeed < 0) sweepSpeed = -sweepSpeed;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each update rotates the arc by 6°, and the arc's length changes by 6°. Growing from 0,
        // it reaches 360 after 60 updates; sweepSpeed then becomes −6 and the arc shrinks back.
        startAngle += 6;
        startAngle = startAngle % 360;
        sweepAngle += sweepSpeed;

        if (sweepSpeed < 0) {
            angleOffset = 360 - sweepAngle;
        } else {
            angleOffset = 0;
        }

        if (sweepAngle >= 360 || sweepAngle <= 0) {
            if (sweepAngle >= 360) {
                sweepAngle = 360;
            } else if (sweepAngle <= 0) {
                sweepAngle = 0;
            }

            sweepSpeed = -sweepSpeed;
        }

        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        // Half the width serves as both center and radius, so the drawing assumes a square view.
        // The radius is inset by half the stroke to keep the ring inside: width 100 with stroke 10
        // gives center 50 and radius 45.
        int raduis = (int) (centerX - strokeWidth / 2);

        //---------------- 绘制底层圆形 ------------------//
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerX, raduis, paint);

        //---------------- 绘制中心圆点 ------------------//
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerX, strokeWidth, paint);

        //---------------- 绘制进度条 ------------------//
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);

        RectF oval = new RectF(centerX - raduis, centerX - raduis, centerX + raduis, centerX + raduis);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        if (indeterminate) {
            canvas.drawArc(oval, startAngle - 90 + angleOffset, sweepAngle, false, paint);
        } else {
            // Integer arithmetic: progress 25 of 100 gives 25·360/100 = 90°, a quarter circle
            // clockwise from the top.
            int progress = this.progress * 360 / maxProgress; // 计算进度
            canvas.drawArc(oval, -90, progress, false, paint); // 绘制进度条
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible restarts the indeterminate animation from angle 0; start() does nothing
        // if the animator is already running.
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
    }
}
