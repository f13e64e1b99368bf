/*
 * CheckBox that animates between its checked and unchecked images instead of swapping them at
 * once. At construction, initDrawables takes the first compound drawable and, when it is a
 * StateListDrawable, extracts the unchecked image by briefly unchecking and the checked image
 * through hidden StateListDrawable methods called by reflection. A real change in setChecked
 * starts a linear ValueAnimator whose integer progress drives onDraw. onDraw draws the rest of the
 * view with the drawable's side clipped off and paints the two images with a scale and alpha
 * chosen by the progress. While the animator runs, drawableStateChanged is held back, and
 * onAnimationEnd restores full alpha and applies the state update.
 */
package com.qihoo.baodian.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;

import java.lang.reflect.Method;

public class AnimationCheckBox extends CheckBox implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Milliseconds of animation per unit of progress; with 1, checking lasts 640 ms and unchecking
     * 240 ms.
     */
    private int durationFactor = 1;
    private Drawable checkedDrawable = null;
    private Drawable uncheckedDrawable = null;
    /**
     * Stays null until the first state change with both images known, and is replaced on every
     * such change.
     */
    private ValueAnimator animator = null;
    /**
     * Latest animator value: 0 up to 640 when checking, 0 up to 240 when unchecking; onDraw
     * chooses the animation phase from it.
     */
    private int animProgress;

    public AnimationCheckBox(Context context) {
        super(context);
        initDrawables();
    }

    public AnimationCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public AnimationCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnimationCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawables();
    }

    /**
     * Scans compound drawables in the order left, top, right, bottom and uses only the first
     * non-null one. If it is a state list, its unchecked and checked images are stored with bounds
     * at their minimum size. If either image cannot be found, its field stays null, which disables
     * the animation in setChecked and keeps ordinary drawing.
     */
    private void initDrawables() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            for (int i = 0; i < drawables.length; ++i) {
                Drawable drawable = drawables[i];
                if (drawable != null) {
                    if (drawable instanceof StateListDrawable) {
                        StateListDrawable cbDrawable = (StateListDrawable) drawable;

                        // getCurrent returns the image for the current state, so the box is
                        // briefly unchecked and then rechecked. super.setChecked is used so that
                        // this class's animating override does not run.
                        boolean wasChecked = isChecked();
                        if (wasChecked) {
                            super.setChecked(false);
                        }
                        drawable = cbDrawable.getCurrent();
                        if (wasChecked) {
                            super.setChecked(true);
                        }
                        if (drawable != null) {
                            uncheckedDrawable = drawable;
                            uncheckedDrawable.setBounds(0, 0,
                                    uncheckedDrawable.getMinimumWidth(),
                                    uncheckedDrawable.getMinimumHeight());
                        }

                        if (cbDrawable != null) {
                            try {
                                // getStateDrawableIndex and getStateDrawable are not public API,
                                // so they are looked up and called by reflection. If either lookup
                                // or call throws, the exception is printed and checkedDrawable
                                // stays null.
                                Method mtdIndex = StateListDrawable.class.getDeclaredMethod(
                                        "getStateDrawableIndex", new Class<?>[] { int[].class });
                                Method mtdDrawable = StateListDrawable.class.getDeclaredMethod(
                                        "getStateDrawable", new Class<?>[] { int.class });
                                if (mtdIndex != null && mtdDrawable != null) {
                                    mtdIndex.setAccessible(true);
                                    // Asks for the entry matching a state set that holds only
                                    // state_checked; a negative index means no entry matches.
                                    int idx = (Integer) mtdIndex.invoke(cbDrawable, new Object[] { new int[] {
                                            android.R.attr.state_checked
                                    } });
                                    if (idx >= 0) {
                                        mtdDrawable.setAccessible(true);
                                        drawable = (Drawable) mtdDrawable.invoke(cbDrawable, idx);
                                        // The checked image must differ from the unchecked one;
                                        // otherwise there is nothing to cross-fade, and
                                        // checkedDrawable stays null.
                                        if (drawable != uncheckedDrawable && drawable != null) {
                                            checkedDrawable = drawable;
                                            checkedDrawable.setBounds(0, 0,
                                                    checkedDrawable.getMinimumWidth(),
                                                    checkedDrawable.getMinimumHeight());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Reached even when the first drawable is not a StateListDrawable, which
                    // leaves both images null.
                    break;  // just handle the first valid drawable
                }
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        // Passes state changes such as press to the drawables, except while an animation runs with
        // both images known; onAnimationEnd applies the skipped update afterwards.
        if (!(checkedDrawable != null && uncheckedDrawable != null) || animator == null || !animator.isRunning()) {
            super.drawableStateChanged();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The images are the state list's own children and their alpha was changed during the
        // fade, so they are made opaque again before the normal drawing takes over.
        if (uncheckedDrawable != null) {
            uncheckedDrawable.setAlpha(255);
        }

        if (checkedDrawable != null) {
            checkedDrawable.setAlpha(255);
        }

        // Applies the drawable state update that drawableStateChanged held back while the animator
        // ran.
        super.drawableStateChanged();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only records the new progress and schedules a redraw; onDraw uses the value.
        animProgress = (Integer) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Custom drawing happens only while an animation runs; otherwise the normal CheckBox
        // drawing shows the static state.
        if (animator != null && animator.isRunning()) {
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null) {
                for (int i = 0; i < drawables.length; ++i) {
                    Drawable drawable = drawables[i];
                    if (drawable != null) {
                        // draw the rest of the view clipped and position the drawables
                        int dy = 0;

                        // The index tells which side the drawable sits on (0 left, 1 top, 2 right,
                        // 3 bottom). super draws the rest of the view with that side clipped off,
                        // which hides the platform's own copy of the drawable. Both images are
                        // then placed against that edge and centered along it: for a left image 24
                        // px tall in a view 48 px high, dy = 12 and the bounds are (0, 12, 24,
                        // 36).
                        switch (i) {
                            case 0:
                                canvas.save();
                                canvas.clipRect(getPaddingLeft() + getCompoundPaddingLeft(), 0, getWidth(), getHeight());
                                super.onDraw(canvas);
                                canvas.restore();
                                dy = (getHeight() - uncheckedDrawable.getMinimumHeight()) / 2;
                                if (uncheckedDrawable != null) {
                                    uncheckedDrawable.setBounds(
                                            0,
                                            dy,
                                            uncheckedDrawable.getMinimumWidth(),
                                            uncheckedDrawable.getMinimumHeight() + dy);
                                }
                                if (checkedDrawable != null) {
                                    checkedDrawable.setBounds(
                                            0,
                                            dy,
                                            checkedDrawable.getMinimumWidth(),
                                            checkedDrawable.getMinimumHeight() + dy);
                                }
                                break;
                            // Top side: here dy is a horizontal offset that centers the images
                            // across the width, with their tops at the view's top edge.
                            case 1:
                                canvas.save();
                                canvas.clipRect(0, getPaddingTop() + getCompoundPaddingTop(), getWidth(), getHeight());
                                super.onDraw(canvas);
                                canvas.restore();
                                dy = (getWidth() - uncheckedDrawable.getMinimumWidth()) / 2;
                                if (uncheckedDrawable != null) {
                                    uncheckedDrawable.setBounds(
                                            dy,
                                            0,
                                            uncheckedDrawable.getMinimumWidth() + dy,
                                            uncheckedDrawable.getMinimumHeight());
                                }
                                if (checkedDrawable != null) {
                                    checkedDrawable.setBounds(
                                            dy,
                                            0,
                                            checkedDrawable.getMinimumWidth() + dy,
                                            checkedDrawable.getMinimumHeight());
                                }
                                break;
                            // Right side: the images sit flush with the right edge and are
                            // centered vertically.
                            case 2:
                                canvas.save();
                                canvas.clipRect(0, 0, getWidth() - (getPaddingRight() + getCompoundPaddingRight()), getHeight());
                                super.onDraw(canvas);
                                canvas.restore();
                                dy = (getHeight() - uncheckedDrawable.getMinimumHeight()) / 2;
                                if (uncheckedDrawable != null) {
                                    uncheckedDrawable.setBounds(
                                            getWidth() - uncheckedDrawable.getMinimumWidth(),
                                            dy,
                                            getWidth(),
                                            uncheckedDrawable.getMinimumHeight() + dy);
                                }
                                if (checkedDrawable != null) {
                                    checkedDrawable.setBounds(
                                            getWidth() - checkedDrawable.getMinimumWidth(),
                                            dy,
                                            getWidth(),
                                            checkedDrawable.getMinimumHeight() + dy);
                                }
                                break;
                            // Bottom side: the images are centered horizontally and sit flush with
                            // the bottom edge.
                            case 3:
                                canvas.save();
                                canvas.clipRect(0, 0, getWidth(), getHeight() - (getPaddingBottom() + getCompoundPaddingBottom()));
                                super.onDraw(canvas);
                                canvas.restore();
                                dy = (getWidth() - uncheckedDrawable.getMinimumWidth()) / 2;
                                if (uncheckedDrawable != null) {
                                    uncheckedDrawable.setBounds(
                                            dy,
                                            getHeight() - uncheckedDrawable.getMinimumHeight(),
                                            uncheckedDrawable.getMinimumWidth() + dy,
                                            getHeight());
                                }
                                if (checkedDrawable != null) {
                                    checkedDrawable.setBounds(
                                            dy,
                                            getHeight() - checkedDrawable.getMinimumHeight(),
                                            checkedDrawable.getMinimumWidth() + dy,
                                            getHeight());
                                }
                                break;
                            default:
                                break;
                        }

                        // draw the animation
                        if (isChecked()) {
                            // Both images are needed to animate; break leaves the drawable loop
                            // without drawing either.
                            if (uncheckedDrawable == null || checkedDrawable == null) {
                                break;
                            } else {
                                // Checking runs from 0 to 640. Up to 120, the unchecked image
                                // shrinks from 100% to 90% around the image center: at progress
                                // 60, scale = 1 − 0.1·60/120 = 0.95.
                                if (animProgress <= 120) {
                                    canvas.save();
                                    float scale = 1 - 0.1f * (float) animProgress / 120;
                                    canvas.scale(scale, scale,
                                            checkedDrawable.getBounds().left + checkedDrawable.getMinimumWidth() / 2,
                                            checkedDrawable.getBounds().top + checkedDrawable.getMinimumHeight() / 2);
                                    uncheckedDrawable.draw(canvas);
                                    canvas.restore();
                                } else if (animProgress <= 240) {
                                    // From 120 to 240, both images grow back from 90% to 100%
                                    // while cross-fading, using alpha = 255·(1 − scale)·10. At
                                    // progress 180, scale is 0.95 and alpha is 127, so the
                                    // unchecked image is drawn at 127 and the checked one at 128.
                                    canvas.save();
                                    float scale = 0.9f + 0.1f * (float) (animProgress - 120) / 120;
                                    canvas.scale(scale, scale,
                                            checkedDrawable.getBounds().left + checkedDrawable.getMinimumWidth() / 2,
                                            checkedDrawable.getBounds().top + checkedDrawable.getMinimumHeight() / 2);
                                    int alpha = (int) (255 * (1 - scale) * 10);
                                    uncheckedDrawable.setAlpha(alpha);
                                    uncheckedDrawable.draw(canvas);
                                    checkedDrawable.setAlpha(255 - alpha);
                                    checkedDrawable.draw(canvas);
                                    canvas.restore();
                                } else if (animProgress < 640) {
                                    // From 240 to 640, the checked image is drawn at full size. A
                                    // copy on top grows from 100% to 200% and fades out: at
                                    // progress 440, scale = 1 + 200/400 = 1.5 and alpha = 255 −
                                    // 127 = 128.
                                    checkedDrawable.setAlpha(255);
                                    checkedDrawable.draw(canvas);
                                    canvas.save();
                                    float scale = 1 + 1.0f * (animProgress - 240) / 400;
                                    canvas.scale(scale, scale,
                                            checkedDrawable.getBounds().left + checkedDrawable.getMinimumWidth() / 2,
                                            checkedDrawable.getBounds().top + checkedDrawable.getMinimumHeight() / 2);
                                    checkedDrawable.setAlpha(255 - (int) (255 * (scale - 1)));
                                    checkedDrawable.draw(canvas);
                                    canvas.restore();
                                }
                            }
                        } else {
                            if (uncheckedDrawable == null || checkedDrawable == null) {
                                break;
                            } else {
                                // Unchecking runs from 0 to 240 and mirrors the first two phases.
                                // The checked image shrinks to 90%, then both grow back while the
                                // checked image fades out and the unchecked one fades in.
                                if (animProgress <= 120) {
                                    canvas.save();
                                    float scale = 1 - 0.1f * (float) animProgress / 120;
                                    canvas.scale(scale, scale,
                                            checkedDrawable.getBounds().left + checkedDrawable.getMinimumWidth() / 2,
                                            checkedDrawable.getBounds().top + checkedDrawable.getMinimumHeight() / 2);
                                    checkedDrawable.draw(canvas);
                                    canvas.restore();
                                } else if (animProgress <= 240) {
                                    canvas.save();
                                    float scale = 0.9f + 0.1f * (float) (animProgress - 120) / 120;
                                    canvas.scale(scale, scale,
                                            checkedDrawable.getBounds().left + uncheckedDrawable.getMinimumWidth() / 2,
                                            checkedDrawable.getBounds().top + uncheckedDrawable.getMinimumHeight() / 2);
                                    int alpha = (int) (255 * (1 - scale) * 10);
                                    uncheckedDrawable.setAlpha(255 - alpha);
                                    uncheckedDrawable.draw(canvas);
                                    checkedDrawable.setAlpha(alpha);
                                    checkedDrawable.draw(canvas);
                                    canvas.restore();
                                }
                            }
                        }
                        break;  // just handle the first valid drawable
                    }
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change does anything; setting the current state again neither calls super
        // nor animates.
        if (isChecked() != checked) {
            if (animator != null) {
                // Cancelling also calls onAnimationEnd on the still-attached listener, which
                // resets the alphas and applies the held-back state before the new state is set.
                animator.cancel();
            }

            super.setChecked(checked);

            if (uncheckedDrawable != null && checkedDrawable != null) {
                if (animator != null) {
                    // Removing the listeners stops the replaced animator from updating
                    // animProgress or calling back into this view.
                    animator.removeAllListeners();
                    animator.removeAllUpdateListeners();
                }

                // Checking needs 640 progress units (shrink 120, cross-fade 120, expanding fade
                // 400) and unchecking needs 240. With durationFactor 1 these are also the
                // durations in milliseconds.
                int maxProgress = isChecked() ? 120 + 400 + 120 : 120 + 120;
                animator = ValueAnimator.ofInt(0, maxProgress).setDuration(maxProgress * durationFactor);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
                animator.addUpdateListener(this);
                animator.addListener(this);
            }
        }
    }
}
