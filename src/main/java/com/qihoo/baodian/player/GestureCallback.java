/*
 * Receives PlayerGestureHandler's events: taps, the mode picked by a scroll, per-scroll deltas for
 * that mode, and the finger lifting.
 */
package com.qihoo.baodian.player;

public interface GestureCallback {
	public void onSingleTap();
	public void onDoubleTap();
	public void onGestureModeChanged(int mode);
	public void onVolumeScroll(float delta);
	public void onBrightnessScroll(float delta);
	public void onSeekScroll(float delta);
	public void onGestureEnd();
}
