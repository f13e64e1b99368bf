/*
 * Player container that stacks a VideoSurfaceView under a SmallPlayerControlView and switches
 * between small and full-screen layouts. enterFullscreen and exitFullscreen set or clear the
 * window's full-screen flag, swap the control layout, record the state and notify the
 * PlaybackStateListener. The control view's buttons, the back key, and an orientation listener
 * that enters full screen on a landscape rotation all lead to them. disableOrientation turns off
 * that listener and also makes both switches do nothing.
 */
package com.qihoo.baodian.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.baodian.widget.LoadListener;
import com.qihoo.player.view.IVideoControlView;
import com.qihoo.qplayer.view.VideoSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class TwoPlayerControlViewWidget extends PlayerContainer implements OnFullScreenListener, OnBackListener {
	private OnBackListener exitListener;
	/**
	 * Created in initView and returned by getSurfaceView.
	 */
	private VideoSurfaceView surfaceView;
	SmallPlayerControlView controlView;
	
	private ClickThrottle exitThrottle = new ClickThrottle(new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getContext(), "再点一次，退出全屏播放", Toast.LENGTH_SHORT).show();
		}
	}, new Runnable() {
		@Override
		public void run() {
			exitFullscreen();
		}
	});

	public TwoPlayerControlViewWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TwoPlayerControlViewWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TwoPlayerControlViewWidget(Context context) {
		super(context);
		initView(context);
	}
	
	private PlaybackStateListener fullscreenListener;
	private PlayerOrientationListener orientationListener;
	
	private void initView(Context context) {
		setBackgroundColor(Color.BLACK);
		surfaceView = new VideoSurfaceView(getContext());
		// The screen stays on while this surface is showing.
		surfaceView.setKeepScreenOn(true);
		surfaceView.enableAspectCorrection();
        // Index 0 keeps the surface below views added later.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(surfaceView, 0, params);
        
        controlView = new SmallPlayerControlView(context);
        // The control view's full-screen and back actions come back to onFullScreenClick and
        // onBack here.
        controlView.setFullScreenListener(this);
        controlView.setBackListener(this);
        
		orientationListener = new PlayerOrientationListener(getContext());
		orientationListener.setListener(new OrientationChangeListener() {
			@Override
			public void onRotationChanged(int rotation) {
				// Only landscape rotations act here; turning back to portrait does not leave full
				// screen.
				if (rotation == 90 || rotation == 270) {
					enterFullscreen();
				}
			}
		});
		// Sensor updates start during construction and continue until disableOrientation.
		orientationListener.enable();
        
		controlView.disableControls();
		setContentView(controlView);
	}

	@Override
	public void onBack() {
		// In full screen, back only leaves full screen; the exit listener hears back presses made
		// in the small layout.
		if (fullscreen) {
			exitFullscreen();
		} else if (exitListener != null) {
			exitListener.onBack();
		}
	}
	
	public final void setExitListener(OnBackListener listener) {
		exitListener = listener;
	}

	public final void setFullscreenListener(PlaybackStateListener listener) {
		fullscreenListener = listener;
	}
	
	public final void setRetryListener(LoadListener listener) {
		if (controlView != null) {
			controlView.errorPage.setRetryListener(listener);
		}
	}
	
	// Shows the name as plain text without its file extension
	public final void setTitle(String name) {
		// Empty or null names leave the current title. Because of dotIndex > 0, "clip.mp4"
		// becomes "clip" but ".mp4" stays whole.
		if (!TextUtils.isEmpty(name)) {
			// Html.fromHtml decodes entities and drops tags first, so "Tom &amp; Jerry.mp4" shows
			// as "Tom & Jerry".
			String text = Html.fromHtml(name).toString();
			int dotIndex = text.lastIndexOf(".");
			String title = dotIndex > 0 ? text.substring(0, dotIndex) : text;
			controlView.titleView.setText(title);
		}
	}

	@Override
	public final SurfaceView getSurfaceView() {
		return surfaceView;
	}

	@Override
	public final List<IVideoControlView> getControls() {
		// A fresh one-element list is built on each call, so changes made to it are not kept.
		List<IVideoControlView> list = new ArrayList<IVideoControlView>();
		list.add(controlView);
		return list;
	}

	@Override
	public final void onFullScreenClick() {
		enterFullscreen();
	}
	
	/**
	 * Cleared only by disableOrientation; while it is false, enterFullscreen and exitFullscreen
	 * return without doing anything.
	 */
	private boolean enabled = true;
	
	public final void disableOrientation() {
		enabled = false;
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	public final void exitFullscreen() {
		if (enabled) {
			// The context must be an Activity or this cast fails. Leaving fullscreen reports
			// onFullscreenExited, and entering reports onFullscreenEntered.
			Window window = ((Activity) getContext()).getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullscreen = false;
			controlView.showSmallPlayLayout();
			if (fullscreenListener != null) {
				fullscreenListener.onFullscreenExited();
			}
		}
	}

	/**
	 * Can run while already in full screen, for example on a turn from 90 to 270, which adds the
	 * flag again and notifies the listener again.
	 */
	public final void enterFullscreen() {
		if (enabled) {
			((Activity) getContext()).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			fullscreen = true;
			controlView.showBigPlayLayout();
			if (fullscreenListener != null) {
				fullscreenListener.onFullscreenEntered();
			}
		}
	}

	/**
	 * Set only by enterFullscreen and exitFullscreen, and read by onBack and onKeyDown.
	 */
	private boolean fullscreen = false;
	
	public final boolean isFullscreen() {
		return fullscreen;
	}

	public final void showPreparingState() {
		if (controlView != null) {
			controlView.showPreparing();
		}
	}

	public final void showErrorState() {
		// Passes null as the message to the control view's error display.
		controlView.showError(null);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In full screen every key is consumed and only BACK acts; outside full screen no key is
		// handled here.
		if (fullscreen) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitFullscreen();
			}
			return true;
		}
		return false;
	}
	
	private boolean touchHandled = false;

}
