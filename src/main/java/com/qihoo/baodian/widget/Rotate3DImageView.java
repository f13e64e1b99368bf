/*
 * An ImageView that plays a chained 3D tilt about its center when its drawable state includes
 * selected. The steps run from 0 to -40, -40 to 20, then 20 to 0, each 160 ms and linear. The
 * normal drawable-state update is held back until the first step ends, and the linked LazyTextView
 * is refreshed at that same moment. State changes without selected, including losing it, apply at
 * once with no animation.
 */
package com.qihoo.baodian.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class Rotate3DImageView extends ImageView {

    /**
     * Receives callDrawableStateChanged() at the same moment this image applies its new drawable
     * state.
     */
    LazyTextView lazyText;

    public Rotate3DImageView(Context context) {
        super(context);
    }

    public Rotate3DImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rotate3DImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public Rotate3DImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void setLazyText(LazyTextView text) {
        lazyText = text;
    }

    @Override
    protected void drawableStateChanged() {
        int[] state = getDrawableState();
        if (state != null) {
            for (int i = 0; i < state.length; i++) {
                //状态反馈的是selected的此时需要处理旋转动画，其它的不处理
                if (state[i] == android.R.attr.state_selected) {
                    // The center is read when the state changes. Each later step reads it again
                    // when it starts, so a size change in between is picked up.
                    final float centerX = getWidth() / 2.0f;
                    final float centerY = getHeight() / 2.0f;
                    final Rotate3DAnimation rotation = new Rotate3DAnimation(0, -40, centerX, centerY);
                    rotation.setDuration(160);
                    // fillAfter holds each step's end angle until the next step takes over, so the
                    // view never snaps back between steps.
                    rotation.setFillAfter(true);
                    rotation.setInterpolator(new LinearInterpolator());

                    startAnimation(rotation);

                    rotation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Applying the state here rather than immediately delays the selected
                            // drawable until the image is tilted to -40. The look therefore
                            // changes mid-turn, and the text view changes with it.
                            Rotate3DImageView.super.drawableStateChanged();
                            if (lazyText != null) {
                                lazyText.callDrawableStateChanged();
                            }

                            final float centerX = getWidth() / 2.0f;
                            final float centerY = getHeight() / 2.0f;
                            final Rotate3DAnimation rotation = new Rotate3DAnimation(-40, 20, centerX, centerY);
                            rotation.setDuration(160);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new LinearInterpolator());

                            startAnimation(rotation);

                            rotation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    final float centerX = getWidth() / 2.0f;
                                    final float centerY = getHeight() / 2.0f;
                                    final Rotate3DAnimation rotation = new Rotate3DAnimation(20, 0, centerX, centerY);
                                    rotation.setDuration(160);
                                    rotation.setFillAfter(true);
                                    rotation.setInterpolator(new LinearInterpolator());

                                    // The last step has no listener; fillAfter holds it at 0, its
                                    // resting angle.
                                    startAnimation(rotation);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Returns without calling the parent; the state update runs later in the first
                    // step's onAnimationEnd.
                    return;
                }
            }
        }
        // Reached when no entry is state_selected; the state applies immediately.
        super.drawableStateChanged();
    }
}
