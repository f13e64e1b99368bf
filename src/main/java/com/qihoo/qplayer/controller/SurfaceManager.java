/*
 * Connects a VideoSurfaceView's surface to a QMediaPlayer and keeps the view's video dimensions in
 * step with the stream. The two callbacks share the surface size, the video size and the holder.
 * The player's size listener records the video size, then either attaches the display or asks the
 * holder for a buffer of that size. The surface callback records the surface size and attaches the
 * display once both sizes match and the native library is loaded. On surface destruction, playback
 * is paused and the display detached, and pendingStart lets the next matching surfaceChanged
 * restart playback through the controller.
 */
package com.qihoo.qplayer.controller;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.qihoo.qplayer.OnVideoSizeChangedListener;
import com.qihoo.qplayer.PlayerState;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.callback.PlaybackControl;
import com.qihoo.qplayer.callback.SurfaceCallback;
import com.qihoo.qplayer.util.LibUtils;
import com.qihoo.qplayer.util.LogUtil;
import com.qihoo.qplayer.view.VideoSurfaceView;

public final class SurfaceManager {
	PlaybackControl mediaController;
	QMediaPlayer mediaPlayer;
	SurfaceHolder surfaceHolder;
	/**
	 * Last size reported by surfaceChanged; zeroed on surfaceDestroyed so a stale size cannot
	 * match the video.
	 */
	int surfaceHeight;
	int surfaceWidth;
	/**
	 * Last video size from the size listener; zero means unknown and blocks display attachment.
	 */
	int videoHeight;
	int videoWidth;
	VideoSurfaceView videoView;
	SurfaceCallback readyListener;
	
	/**
	 * Set when the surface is destroyed with the library loaded; consumed by the next
	 * surfaceChanged that attaches the display, which then starts playback only from Paused or
	 * Prepared.
	 */
	boolean pendingStart = false;
	
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public final void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			LogUtil.debug("SurfaceManager", "mCallback",
					"surfaceChanged.....");
			boolean sizeMatches;
			LogUtil.debug(
					"SurfaceManager",
					"mCallback",
					(new StringBuilder("surfaceChanged, format = "))
							.append(format).toString());
			surfaceWidth = width;
			surfaceHeight = height;
			LogUtil.debug(
					"SurfaceManager",
					"mCallback",
					(new StringBuilder("mSurfaceWidth="))
							.append(surfaceWidth)
							.append(", mSurfaceHeight=")
							.append(surfaceHeight).toString());
			LogUtil.debug(
					"SurfaceManager",
					"mCallback",
					(new StringBuilder("mVideoWidth="))
							.append(videoWidth)
							.append(", mVideoHeight=")
							.append(videoHeight).toString());
			// Without a video size there is nothing to compare the surface against, so the display
			// is not attached yet.
			if (videoWidth == 0 || videoHeight == 0) {
				LogUtil.debug("SurfaceManager", "mCallback",
						"mVideoWidth or mVideoHeight is 0 !");
				return;
			}
			if (videoWidth == surfaceWidth && videoHeight == surfaceHeight) {
				sizeMatches = true;
			} else {
				sizeMatches = false;
			}
			// The display is attached only when the surface buffer already has the video's exact
			// size, e.g. a 1280x720 stream needs a 1280x720 surface; any other size waits for a
			// later surfaceChanged.
			if (!LibUtils.isLoaded() || !sizeMatches) {
				return;
			}
			LogUtil.debug("SurfaceManager",
					"mCallback", "surfaceChanged, will call setDisplay!");
			if (videoWidth != 0 && videoHeight != 0) {
				// A rotation that is an odd multiple of 90 degrees swaps width and height, so a
				// 1280x720 stream rotated 90 is given to the view as 720x1280.
				if (mediaPlayer.getRoate() % 180 == 0) {
					videoView.setVideoDimension(videoWidth,
							videoHeight);
					LogUtil.debug("SurfaceManager",
							"mCallback", "surfaceChanged, will call setDisplay!");
				} else {
					videoView.setVideoDimension(videoHeight,
							videoWidth);
				}
			}
			mediaPlayer.setDisplay(holder);
			
			if (pendingStart) {
				pendingStart = false;
				// An IllegalStateException from start is logged and dropped; pendingStart is
				// already cleared, so the start is not retried.
				try {
					if (mediaPlayer.getState() == PlayerState.Paused
							|| mediaPlayer.getState() == PlayerState.Prepared) {
						LogUtil.debug("SurfaceManager",
								"mCallback", "surfaceChanged, will call mediaPlayer start!");
						mediaController.start();
					}
				} catch (IllegalStateException ise) {
					LogUtil.errorWithThrowable("SurfaceManager",
							"mCallback", ise);
				}
			}
			return;
		}

		@Override
		public final void surfaceCreated(SurfaceHolder holder) {
			LogUtil.debug("SurfaceManager", "mCallback",
					"surfaceCreated.....");
			surfaceHolder = holder;
			// If either video dimension is known, the new buffer is sized to the video so the
			// following surfaceChanged can match it.
			if (videoWidth != 0 || videoHeight != 0) {
				LogUtil.debug("SurfaceManager",
						"mCallback", "surfaceCreated, will call setFixedSize");
				surfaceHolder.setFixedSize(videoWidth, videoHeight);
			}
			if (readyListener != null) {
		        readyListener.onSurfaceCreated();
		    }
		}

		@Override
		public final void surfaceDestroyed(SurfaceHolder holder) {
			LogUtil.debug("SurfaceManager", "mCallback",
					"surfaceDestroyed......");
			// Clearing the size and holder sends onVideoSizeChanged to its null-holder branch
			// until a new surface is created.
			surfaceHeight = 0;
			surfaceWidth = 0;
			surfaceHolder = null;
			
			// Without the native library the player is not touched; only the listener is notified.
			if (!LibUtils.isLoaded()) {
				
				if (readyListener != null) {
			        readyListener.onSurfaceDestroyed();
			    }
				
				return;
			}
			
			pendingStart = true;
			
			if (mediaPlayer.getState() == PlayerState.Started) {
				LogUtil.debug("SurfaceManager",
						"mCallback", "surfaceDestroyed, will call mediaPlayer pause!");
				mediaController.pause();
			}
			LogUtil.debug(
					"SurfaceManager",
					"mCallback",
					"surfaceDestroyed, will call C detachDisplay!");
			mediaPlayer.detachDisplay();
			
			if (readyListener != null) {
		        readyListener.onSurfaceDestroyed();
		    }
		}
	};

	OnVideoSizeChangedListener videoSizeListener = new OnVideoSizeChangedListener() {

		@Override
		public final void onVideoSizeChanged(QMediaPlayer mp, int width,
				int height) {
			LogUtil.debug("SurfaceManager",
					"onVideoSizeChanged", "......");
			videoWidth = width;
			videoHeight = height;

			// A zero dimension from the listener call falls back to the size the player itself
			// reports.
			if (videoWidth == 0 || videoHeight == 0) {
				videoWidth = mp.getVideoWidth();
				videoHeight = mp.getVideoHeight();
			}

			LogUtil.debug(
					"SurfaceManager",
					"onVideoSizeChanged",
					(new StringBuilder("Video size: ")).append(videoWidth)
							.append("/").append(videoHeight).toString());

			// The surface already has the video size, so the display is attached directly and
			// requestLayout lets the view re-measure with the new dimensions.
			if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {

				LogUtil.debug("SurfaceManager",
						"onVideoSizeChanged", "will call setDisplay ! ");
				if (videoWidth != 0 && videoHeight != 0) {
					if(mp.getRoate()%180 == 0) {
						videoView.setVideoDimension(videoWidth,
								videoHeight);
					} else {
						videoView.setVideoDimension(videoHeight,
								videoWidth);
					}
				}
				mediaPlayer.setDisplay(surfaceHolder);
				videoView.requestLayout();
			
			} else if (videoWidth != 0 && videoHeight != 0
					&& surfaceHolder != null) {

				/*
				 * 调用 mSurfaceHolder.setFixedSize()时, 会触发surfaceChanged方法,然后在surfaceChanged方法中
				 * 调用mp.setDisplay();
				 */
				LogUtil.debug("SurfaceManager",
						"onVideoSizeChanged", "will call setFixedSize.");
				surfaceHolder.setFixedSize(videoWidth,
						videoHeight);
			
			} else if (surfaceHolder == null) {
				LogUtil.debug("SurfaceManager",
						"onVideoSizeChanged", "mSurfaceHolder is null");
			} else {
				LogUtil.debug("SurfaceManager",
						"onVideoSizeChanged", "mVideoWidth or mVideoHeight is 0.");
			}
		}
	};
	
	/**
	 * Registers both callbacks and sets the RGB_565 pixel format on the holder as soon as the
	 * manager is built.
	 */
	public SurfaceManager(VideoSurfaceView surfaceView,
			QMediaPlayer mediaPlayer) {
		this.videoView = surfaceView;
		this.mediaPlayer = mediaPlayer;
		this.videoView.getHolder().setFormat(PixelFormat.RGB_565);
		this.videoView.getHolder().addCallback(this.surfaceCallback);
		this.videoView.setFocusable(true);
		this.videoView.setFocusableInTouchMode(true);
		this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
	}

	public final void setMediaController(PlaybackControl controller) {
		mediaController = controller;
	}

	public final void setReadyListener(SurfaceCallback listener) {
		readyListener = listener;
	}
	
	
}
