/*
 * Shared playback flow for concrete controllers: each playDataSource overload calls reset, wraps
 * its arguments in a new VideoDataSource, then calls openVideo. Subclasses therefore implement
 * only tearing down and opening mVideoDataSource. Player events reaching the inherited hooks go to
 * the callback listener when one is set, and each show call is passed to every control view in the
 * list. The config from setMediaPlayerConfig is only stored here.
 */
package com.qihoo.player.controller;

import android.view.SurfaceView;

import com.qihoo.player.bean.IDrmInfo;
import com.qihoo.player.bean.IMediaPlayerConfig;
import com.qihoo.player.bean.IVideoDataSource;
import com.qihoo.player.bean.Segment;
import com.qihoo.player.bean.VideoDataSource;
import com.qihoo.player.view.IVideoControlView;

import java.util.List;
import java.util.Map;

public abstract class BaseMediaPlayerController extends AbsMediaPlayerController {

	protected IVideoDataSource mVideoDataSource;
	protected IMediaPlayerConfig mConfig;

	public BaseMediaPlayerController(IVideoControlView controlView, SurfaceView videoView) {
		super(controlView, videoView);
	}

	public BaseMediaPlayerController(List<? extends IVideoControlView> controlViews, SurfaceView videoView) {
		super(controlViews, videoView);
	}

	@Override
	public void playDataSource(Segment[] segments) {
		reset();
		// Offset 0 and null headers; VideoDataSource stores both unchanged.
		mVideoDataSource = new VideoDataSource(segments, 0, null);
		openVideo();
	}

	@Override
	public void playDataSource(Segment[] segments, Map<String, String> header) {
		reset();
		mVideoDataSource = new VideoDataSource(segments, 0, header);
		openVideo();
	}

	@Override
	public void playDataSource(Segment[] segments, int segmentsOffset) {
		reset();
		mVideoDataSource = new VideoDataSource(segments, segmentsOffset, null);
		openVideo();
	}

	@Override
	public void playDataSource(Segment[] segments, Map<String, String> header, int segmentsOffset) {
		reset();
		mVideoDataSource = new VideoDataSource(segments, segmentsOffset, header);
		openVideo();
	}

	@Override
	public void playDataSource(String path, Map<String, String> header) {
		reset();
		mVideoDataSource = new VideoDataSource(path, header);
		openVideo();
	}

	@Override
	public void playDataSource(IDrmInfo drmInfo) {
		reset();
		// Path, segments and headers stay null, leaving openVideo only the DRM info.
		mVideoDataSource = new VideoDataSource(drmInfo);
		openVideo();
	}

	@Override
	public void playDataSource(String path) {
		reset();
		// Same as the two-argument path overload with null headers.
		mVideoDataSource = new VideoDataSource(path, null);
		openVideo();
	}

	/**
	 * The constructors do not call this, so a subclass must, or the views never route user
	 * commands to this controller.
	 */
	protected void setUserCommandReceiver() {
		// A null list from the list constructor is tolerated here and in each fan-out below; an
		// empty list does nothing.
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView c : mControlViewList) {
				c.setUserCommandReceiver(this);
			}
		}
	}

	/**
	 * Runs first in every playDataSource overload, while mVideoDataSource still holds the previous
	 * source, or null on the first call.
	 */
	protected abstract void reset();

	@Override
	public void showComplete() {
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView c : mControlViewList) {
				c.showComplete();
			}
		}
	}

	@Override
	public void showError(Object error) {
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView c : mControlViewList) {
				c.showError(error);
			}
		}
	}

	@Override
	public void showPrepared() {
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView c : mControlViewList) {
				c.showPrepared();
				// Pairs with showPreparing, which disables each view; only this call enables them
				// again.
				c.setViewEnabled(true);
			}
		}
	}

	@Override
	public void showPreparing() {
		if (mControlViewList != null && mControlViewList.size() > 0) {
			for (IVideoControlView c : mControlViewList) {
				c.showPreparing();
				c.setViewEnabled(false);
			}
		}
	}

	@Override
	public void info(Object extra) {
		// From here down, each forwarding hook drops its event when no callback listener is set.
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onInfo(extra);
		}
	}

	@Override
	public void error(int what, Object extra) {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onError(what, extra);
		}
	}

	@Override
	public void completion() {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onCompletion();
		}
	}

	@Override
	public void seekComplete() {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onSeekComplete();
		}
	}

	@Override
	protected void positionChange(int currentPosition, int bufferPosition) {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onPositionChange(currentPosition, bufferPosition);
		}
	}

	@Override
	protected void buffering(int percent) {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onBuffering(percent);
		}
	}

	@Override
	protected void adLoading() {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onAdLoading();
		}
	}

	@Override
	protected void adStarted() {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onAdStarted();
		}
	}

	@Override
	protected void adFinished() {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onAdFinished();
		}
	}

	/**
	 * The parameter names differ from the parent's, but the order is kept: what arrives as
	 * errorType and extra arrives as errorCode.
	 */
	@Override
	protected void adError(int errorType, int errorCode) {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onAdError(errorType, errorCode);
		}
	}

	@Override
	protected void adCountDown(int current) {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onAdCountDown(current);
		}
	}

	@Override
	protected void prepared() {
		if (mMediaPlayerCallbackListener != null) {
			mMediaPlayerCallbackListener.onPrepared();
		}
	}

	/**
	 * Only stored; it affects playback only where a subclass reads mConfig.
	 */
	@Override
	public void setMediaPlayerConfig(IMediaPlayerConfig config) {
		mConfig = config;
	}

	/**
	 * Called by every playDataSource overload right after mVideoDataSource is replaced.
	 */
	protected abstract void openVideo();
}
