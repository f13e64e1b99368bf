/*
 * Extends XstmMediaPlayer so that preparation first makes sure the native player libraries are
 * present, downloading them through VideoLibManager when needed. prepareAsync either registers a
 * load listener and starts the download, which continues in prepareLoaded on success, or calls
 * prepareLoaded directly. prepareLoaded runs the one-time native setup and then delegates to the
 * parent's prepareAsync. A missing library or a failed download is reported as onInfo(4, 0) on
 * mOnErrorListener rather than thrown. release, reset and stop reach the parent only while
 * LibUtils reports the library loaded; otherwise they just log a warning.
 */
package com.qihoo.qplayer;

import android.content.Context;

import com.qihoo.qplayer.util.LibLoadUtil;
import com.qihoo.qplayer.util.LibUtils;
import com.qihoo.qplayer.util.LogUtil;
import com.qihoo.videolib.LoadListener;
import com.qihoo.videolib.VideoLibManager;

import java.lang.ref.WeakReference;

public final class DynamicLoadMediaPlayer extends XstmMediaPlayer {

    private static final String TAG ="DynamicLoadMediaPlayer";
    
    /**
     * Cleared on the first setup, so _setup runs at most once per instance even when prepareAsync
     * is called again.
     */
    private boolean needsSetUp = true;

	public DynamicLoadMediaPlayer(final Context context) {
		super(context);
	}

	/* Do the actual prepare operation, it should be ran after
	 * the libs are loaded
	 */
    private void prepareLoaded() {
        LibLoadUtil.init();
        if (LibUtils.isLoaded()) {
        	if (needsSetUp) {
        		needsSetUp = false;
        		LogUtil.debug(TAG, "setUp", "being..........");
        		enableOpenGL(true);
        		LogUtil.debug(TAG, "setUp", "will call c _setUp ..........");
        		String innerLibPath = null;
            	if (mContext != null) {
        	    	// The native library path is the app data directory's parent plus /lib/; it
        	    	// stays null when there is no context.
        	    	innerLibPath = mContext.getApplicationContext().getFilesDir().getParent() + "/lib/";
        	    }
            	_setup(new WeakReference<DynamicLoadMediaPlayer>(this), innerLibPath);
            	LogUtil.debug(TAG, "setUp", "end..........");
        	}
            super.prepareAsync();
        } else {
        	if (mOnErrorListener != null) {
        		mOnErrorListener.onInfo(4, 0);
        	}
        }
    }

	@Override
	public final void prepareAsync() {
		LogUtil.debug(TAG, "prepareAsync", "begin ..........");
		VideoLibManager.getInstance();
		if (VideoLibManager.needsDownload(mContext)) {
			LogUtil.debug(TAG, "prepareAsync", "needDownloadSo : true");
			VideoLibManager.getInstance().setLoadListener(new LoadListener() {
				@Override
				public void onError() {
					LogUtil.debug(TAG, "onDownloadFailed", " ..........");
					if (mOnErrorListener != null) {
						mOnErrorListener.onInfo(4, 0);
					}
				}

				@Override
				public void onSuccess() {
					LogUtil.debug(TAG, "onDownloadSucess", " ..........");
					try {
						prepareLoaded();
					} catch (Exception e) {
		    			// Exceptions from preparation after the download are caught here: the
		    			// player moves to Error and reports through the same onInfo(4, 0) path.
		    			mStates = PlayerState.Error;
		    			if (mOnErrorListener != null) {
		    				mOnErrorListener.onInfo(4, 0);
		    			}
					}
				}
			});
			VideoLibManager.getInstance().startLoad(mContext);
		} else {
			LogUtil.debug(TAG, "prepareAsync", "needDownloadSo: false");
			prepareLoaded();
		}
		LogUtil.debug(TAG, "prepareAsync", "end ..........");
    }

    @Override
	public final void release() {
        LogUtil.debug(TAG, "release", " ..........");
        if (LibUtils.isLoaded()) {
            super.release();
        } else {
            LogUtil.warn(TAG, "release", "library for player not loaded");
        }
    }

    @Override
	public final void reset() {
        LogUtil.debug(TAG, "reset", " ..........");
        if (LibUtils.isLoaded()) {
            super.reset();
        } else {
        	LogUtil.warn(TAG, "reset", "library for player not loaded");
        }
    }

    @Override
	public final void stop() {
        LogUtil.debug(TAG, "stop", " ..........");
        if (LibUtils.isLoaded()) {
            super.stop();
        } else {
        	LogUtil.warn(TAG, "stop", "library for player not loaded");
        }
    }
}
