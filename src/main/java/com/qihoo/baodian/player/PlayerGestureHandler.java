/*
 * Turns touch events into player gestures through a GestureDetector and reports them to a
 * GestureCallback. onDown clears the mode, the first scroll of a gesture picks volume, brightness
 * or seek, and later scrolls report deltas for that mode. Lifting the finger after a mode was
 * picked reports onGestureEnd, and taps arrive as confirmed single taps or double taps.
 */
package com.qihoo.baodian.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class PlayerGestureHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	private GestureDetector detector = null;
	private int gestureMode = GestureMode.NONE;
	/**
	 * Read once at construction, and the screen thirds in onScroll come from this width.
	 */
	private int screenWidth;
	
	public PlayerGestureHandler(Context context) {
		detector = new GestureDetector(context, this);
		detector.setOnDoubleTapListener(this);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}
	
	private GestureCallback callback;
	
	public final void setCallback(GestureCallback callback) {
		this.callback = callback;
	}

	public final boolean onTouch(MotionEvent event) {
		// The mode leaves NONE only in onScroll after its null check, so a callback was set when
		// this fires; this UP is consumed and never reaches the detector.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& gestureMode != GestureMode.NONE) {
			callback.onGestureEnd();
			return true;
		}
		return detector.onTouchEvent(event);
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		if (callback != null) {
			callback.onDoubleTap();
			return true;
		}
		return false;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public final boolean onDown(MotionEvent arg0) {
		// Each new touch starts with no mode, and returning true keeps the detector following the
		// gesture.
		gestureMode = GestureMode.NONE;
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
								 float velocityY) {
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent arg0) {
	}

	@Override
	public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
			float distanceY) {
		boolean ret = true;
		if (callback == null) {
			return false;
		}
		switch (gestureMode) {
		case GestureMode.NONE:
			// Vertical scrolls pick a mode by the screen third they start in, horizontal ones seek
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				// With a 1080 px width the gap is 360: a start at x 200 picks VOLUME, one at 900
				// picks BRIGHTNESS, and one at 500 stays NONE, so the next scroll chooses again.
				int gap = screenWidth / 3;
				gestureMode = event1.getX() < gap ? GestureMode.VOLUME : (event1.getX() > 2 * gap ? GestureMode.BRIGHTNESS : GestureMode.NONE);
			} else {
				gestureMode = GestureMode.SEEK;
			}
			// The callback hears the choice, NONE included, and this first scroll's distance is
			// not passed on.
			callback.onGestureModeChanged(gestureMode);
			break;
		case GestureMode.BRIGHTNESS:
			// distanceY is the change since the previous scroll event and is positive when the
			// finger moves up.
			callback.onBrightnessScroll(distanceY);
			break;
		case GestureMode.VOLUME:
			callback.onVolumeScroll(distanceY);
			break;
		case GestureMode.SEEK:
			// Seek gets the total horizontal offset from the down point, not the step, so a finger
			// 150 px right of where it started sends 150.
			callback.onSeekScroll(event2.getX() - event1.getX());
			break;
		}
		return ret;
	}

	@Override
	public final void onShowPress(MotionEvent arg0) {
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		// Confirmed taps fire only after a double tap is ruled out, so a double tap never also
		// sends onSingleTap.
		if (callback != null) {
			callback.onSingleTap();
			return true;
		}
		return false;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

}
