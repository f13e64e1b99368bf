/*
 * Abstract base for player controllers: it holds the control views, two listeners and a surface
 * view, and declares the event hooks that BaseMediaPlayerController forwards to the callback
 * listener. Two static helpers reflect on a controller class named by a string, so a host can
 * build that class's surface view and run its static prepare without an instance. Each helper
 * returns null or false instead of throwing.
 */
package com.qihoo.player.controller;

import android.content.Context;
import android.view.SurfaceView;

import com.qihoo.player.listener.MediaPlayerCallbackListener;
import com.qihoo.player.listener.PlayerControllerListener;
import com.qihoo.player.view.IVideoControlView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsMediaPlayerController implements IMediaPlayerController {

	protected List<? extends IVideoControlView> mControlViewList = null;
	protected MediaPlayerCallbackListener mMediaPlayerCallbackListener = null;
	protected PlayerControllerListener mPlayerControllerListener;
	protected SurfaceView mSurfaceView;

	public AbsMediaPlayerController(IVideoControlView controlView, SurfaceView videoView) {
		List<IVideoControlView> controls = new ArrayList<IVideoControlView>(1);
		controls.add(controlView);
		init(controls);
	}

	public AbsMediaPlayerController(List<? extends IVideoControlView> controlViews, SurfaceView videoView) {
		init(controlViews);
	}

	/**
	 * Creates a new view of the type of the given controller class's mSurfaceView field; null on failure.
	 */
	public static SurfaceView getSurfaceView(final String controllerClassName, final Context context,
			final ClassLoader classLoader) {
		SurfaceView ret = null;
		try {
			Class<?> controllerClass = (classLoader == null ? Class.forName(controllerClassName)
					: Class.forName(controllerClassName, false, classLoader));
			// getDeclaredField looks only at the named class, so that class must declare
			// mSurfaceView itself; renaming the field breaks this lookup.
			Field videoViewField = controllerClass.getDeclaredField("mSurfaceView");
			videoViewField.setAccessible(true);
			// The field's type needs a public constructor taking a Context; otherwise the
			// exception is caught and null is returned.
			ret = (SurfaceView) videoViewField.getType().getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	private void init(List<? extends IVideoControlView> controlsView) {
		mControlViewList = controlsView;
	}

	/**
	 * Invokes the static prepare(Context, String) of the given controller class; false on failure.
	 */
	public static boolean prepare(final String controllerClassName, final Context context, final String apiKey,
			final ClassLoader classLoader) {
		boolean ret = false;

		try {
			Class<?> controllerClass = (classLoader == null ? Class.forName(controllerClassName)
					: Class.forName(controllerClassName, false, classLoader));
			// The method must be declared on the named class with exactly (Context, String)
			// parameters; the null receiver makes this a static call.
			Method prepareMethod = controllerClass.getDeclaredMethod("prepare", new Class<?>[] { Context.class, String.class });
			prepareMethod.setAccessible(true);
			// A null or non-Boolean result throws on the cast or the unboxing, is caught, and
			// leaves false.
			ret = (Boolean) prepareMethod.invoke(null, new Object[] { context, apiKey });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	protected abstract void buffering(int percent);
	protected abstract void positionChange(int currentPosition, int bufferPosition);
	protected abstract void adLoading();
	protected abstract void adStarted();
	protected abstract void adFinished();
	protected abstract void completion();
	protected abstract void adError(int what, int extra);
	protected abstract void adCountDown(int current);
	protected abstract void prepared();
	protected abstract void seekComplete();
	protected abstract void error(int what, Object extra);
	protected abstract void info(Object extra);
	
	/**
	 * BaseMediaPlayerController leaves this abstract, so concrete controllers supply it.
	 */
	public abstract void adClick();
	
	/**
	 * Setting null silences the forwarded events, since each hook checks for null.
	 */
	public void setMediaPlayerCallbackListener(MediaPlayerCallbackListener listener) {
		mMediaPlayerCallbackListener = listener;
	}
	
	public void setPlayerControllerListener(PlayerControllerListener listener){
		mPlayerControllerListener = listener;
	}
}
