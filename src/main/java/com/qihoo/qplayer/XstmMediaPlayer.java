package com.qihoo.qplayer;

import android.content.Context;
import android.text.TextUtils;

import com.calladex.KeyCallback;
import com.calladex.qihoo.DRMQihooImpl;
import com.qihoo.player.bean.IDrmInfo;
import com.qihoo.qplayer.util.LogUtil;
import com.qihoo.qplayer.util.NetworkUtil;
import com.qihoo.xstmcrack.request.ResultCallback;
import com.qihoo.xstmcrack.request.XstmRequest;

import java.util.Map;

public class XstmMediaPlayer extends QMediaPlayer {
	private static final String TAG = "QihooMediaPlayer";

	/**
	 * Request in flight, kept so stop can cancel it; null when none is pending.
	 */
	private XstmRequest xstmLoader = null;
	private IDrmInfo drmInfo;
	// Set by stop so a DRM key that arrives afterwards does not prepare the player.
	volatile boolean drmFetchStopped = false;
	String xstmInfo;
	/**
	 * Key delivered by DrmKeyCallback; null or empty means no key is passed to the native layer.
	 */
	byte[] encryptKey = null;
	
	/**
	 * Each callback holds a reference back to this player and writes its fields directly.
	 */
	private ResultCallback crackCallback = new XstmResultCallback(this);
	private KeyCallback drmCallback = new DrmKeyCallback(this);

	// No surface view is handed to the base player
	public XstmMediaPlayer(Context context) {
		super(context, null);
		LogUtil.debug(TAG, "QihooMediaPlayer", "QihooMediaPlayer......");
	}

	@Override
	public void prepareAsync() {
		LogUtil.debug(TAG, "prepareAsync", "prepareAsync......" + " Tag = " + mTag);
		LogUtil.debug(TAG, "prepareAsync", "mIsStoping = " + mIsStoping + ", mNeedStop = "
				+ mNeedStop + " Tag = " + mTag);
		// While a stop is pending or running, the call is ignored without throwing.
		if (mNeedStop) {
			LogUtil.debug(TAG, "prepareAsync", "mediaplayer need stop, when stop over call prepare again. will return. Tag = " + mTag);
			return;
		}
		if (mIsStoping) {
			LogUtil.debug(TAG, "prepareAsync", "mediaPlayer is Stoping, will return. Tag = " + mTag);
			return;
		}
		// Only Initialized or Stopped may prepare; any other state throws with the state name as
		// message.
		if (mStates != PlayerState.Initialized && mStates != PlayerState.Stopped) {
			IllegalStateException e = new IllegalStateException(mStates.toString());
			LogUtil.error(TAG, "prepareAsync", e + " Tag = " + mTag);
			throw new IllegalStateException(mStates.toString());
		}
		
		// Cleared here so a fetch started by this call is not discarded because of an earlier
		// stop.
		drmFetchStopped = false;
		if(drmInfo != null){
			LogUtil.debug(TAG, "drmPrepareAsync", "xstmPrepareAsync......" + " Tag = " + mTag);
			if (drmInfo != null) {
				boolean isNeedDrm = drmInfo.needDrm();
				String vid = drmInfo.getVid();
				String drmType = drmInfo.getDrmType();
				// 完整的xstm数据，上报出去
				xstmInfo = drmInfo.getData();
				LogUtil.debug(TAG, "drmPrepareAsync", "vid ="
						+ vid + ", drmType = " + drmType + ", needDrm = "
						+ isNeedDrm + " Tag = " + mTag);

				// The full data is reported before the network check, so it is sent even when
				// preparation then fails.
				if(mOnInfoListener != null){
					mOnInfoListener.onStreamError(xstmInfo);
				}
				if (mContext != null && NetworkUtil.isNetworkAvailable(mContext)) {
					//vid、needDrm，drmType are not empty
					if (!TextUtils.isEmpty(vid) && isNeedDrm && !TextUtils.isEmpty(drmType)) {
						LogUtil.debug(TAG, "drmPrepareAsync", "will call drm start！ Tag = "
								+ mTag);
						DRMQihooImpl idrm = new DRMQihooImpl(vid, drmType);
						//drm returns a successful callback, which is not necessarily decrypted successfully.
						//If the decryption fails, the system still triggers decoding without the decoding key, causing a crash
						//Therefore, the prepare logic is encapsulated here，whose actual decryption key state is maintained in encryptKey.
						//When decryption fails, prepare logic will not be called, and onError callback is triggered in the callback.
						idrm.fetchAsync(mContext, this.drmCallback);
					} else {
						LogUtil.warn(TAG, "drmPrepareAsync", "vid = " + vid + ", needDrm = " + isNeedDrm
								+ " Tag = " + mTag);
						// Data with no DRM need, or with an empty vid or type, is prepared
						// directly without a key.
						prepareInternal();
					}
				} else {
					LogUtil.debug(TAG, "drmPrepareAsync", "drm initial condition dissatisfy Tag = " + mTag);
					// stop also sets drmFetchStopped, so no pending callback can prepare after
					// this failure.
					stop();
					mStates = PlayerState.Error;
					if (mOnErrorListener != null && mStates != PlayerState.Initialized) {
						mOnErrorListener.onInfo(1, 0);
					}
				}
			}
			// DRM info takes precedence: a path set on the base player is not examined.
			return;
		}
		
		// Only urls of the xstm protocol go through the crack request
		if (!TextUtils.isEmpty(mPath)) {
			String url = mPath;
			LogUtil.debug("AgreementUtil", "isXSTMUrl", "url = " + url);
			boolean isXstmUrl;
			if (!TextUtils.isEmpty(url)) {
				// A URL counts as xstm only when it contains the fixed xstm prefix; any other URL
				// falls through to the base prepareAsync.
				isXstmUrl = url.contains("http://xstm.v.player.example/");
			} else {
				isXstmUrl = false;
			}
			LogUtil.debug("AgreementUtil", "isXSTMUrl", "result = " + isXstmUrl);
			if (isXstmUrl) {
				LogUtil.debug(TAG, "xstmPrepareAsync", "xstmPrepareAsync......" + " Tag = " + mTag);
				if (mContext != null && NetworkUtil.isNetworkAvailable(mContext)) {
					// A new request is made for each prepare, and its result arrives in
					// crackCallback.
					xstmLoader = new XstmRequest(mContext);
					xstmLoader.setListener(crackCallback);
					xstmLoader.load(mPath);
				} else {
					LogUtil.debug(TAG, "xstmPrepareAsync", "crack initial condition dissatisfy Tag = " + mTag);
					stop();
					mStates = PlayerState.Error;
					if (mOnErrorListener != null && mStates != PlayerState.Initialized) {
						mOnErrorListener.onInfo(1, 0);
					}
				}
				return;
			}
		}
		// 直接走原本逻辑
		super.prepareAsync();
	}
	
	/**
	 * Final step shared by the DRM and xstm paths; it checks the stop flag and state again because
	 * it runs from callbacks after the state may have changed.
	 */
	void prepareInternal() {
		LogUtil.debug(TAG, "prepare", "begin.......... Tag = " + mTag);
		LogUtil.debug(TAG, "prepare", "mStates = " + mStates + " Tag = " + mTag);
		if (drmFetchStopped) {
			LogUtil.warn(TAG, "prepare", "stopped before prepare. Tag = " + mTag);
			return;
		}
		if (mStates != PlayerState.Initialized && mStates != PlayerState.Stopped) {
			// An illegal state only logs; no listener is notified and the state is left as is.
			LogUtil.warn(TAG, "prepare", "current state " + mStates + " Illegal. Tag = " + mTag);
			LogUtil.debug(TAG, "prepare", "end..........");
		} else {
			LogUtil.debug(TAG, "prepare", "mXstmJSON = " + xstmInfo);
			String info = xstmInfo;
			LogUtil.debug("AgreementUtil", "generateXSTMJSON", "xstmInfo = " + info);
			String jsonStr = "";
			if (!TextUtils.isEmpty(info)) {
				LogUtil.debug("AgreementUtil", "generateXSTMJSON", "xstmInfo = " + info);
				jsonStr = "json://" + info;
				LogUtil.debug("AgreementUtil", "generateXSTMJSON", "jsonStr = " + jsonStr);
			} else {
				LogUtil.warn("AgreementUtil", "generateXSTMJSON", "jsonStr = " + "");
			}
			internalSetDataSource(jsonStr);
			// The key and decoder options are applied after the data source is set and before
			// native preparation starts.
			if (encryptKey != null && encryptKey.length > 0) {
				LogUtil.debug(TAG, "prepare", "will call C setEncryptKey ! Tag = " + mTag);
				setEncryptKey(encryptKey);
			}
			internalSetHardDecode();
			internalSetDownloadingPlayer();
			setRenderParams();
			LogUtil.debug(TAG, "prepare", "will call C _prepareAsync. Tag = " + mTag);
			int ret = _prepareAsync(0);
			// A return of 0 means the native thread was not created; the state becomes Error
			// without calling the error listener.
			if (ret == 0) {
				LogUtil.error(TAG, "prepare", "C _prepareAsync create thread fail Tag = " + mTag);
				mStates = PlayerState.Error;
				LogUtil.debug(TAG, "prepare", "end..........");					
				return;
			}
			mStates = PlayerState.Preparing;
			LogUtil.debug(TAG, "prepare", "end..........");
		}
	}
	
	
	/**
	 * Accepts DRM info only in Idle and moves to Initialized so prepareAsync will take it; null
	 * throws IllegalArgumentException, any other state IllegalStateException.
	 */
	public final void setDrmInfo(IDrmInfo data) {
		LogUtil.debug(TAG, "setDataSource", "drmInfo = " + data + " Tag = " + mTag);
		if (data == null) {
			throw new IllegalArgumentException("input drmInfo is null");
		}
		if (mStates == PlayerState.Idle) {
			drmInfo = data;
			mStates = PlayerState.Initialized;
			return;
		}
		throw new IllegalStateException(mStates.toString());
	}
	
	
	/**
	 * Clears the DRM data, key and xstm data after the base reset so the next prepare does not
	 * reuse them.
	 */
	@Override
	public void reset() {
		super.reset();
		xstmInfo = "";
		encryptKey = null;
		drmInfo = null;
	}
	
	@Override
	public void setDataSource(String path) {
		LogUtil.debug(TAG, "setDataSource", "path = " + path + " Tag = " + mTag);
		super.setDataSource(path);
	}
	
	@Override
	public void setDataSource(String path, Map<String, String> headers) {
		LogUtil.debug(TAG, "setDataSource", "path = " + path + " headers = " + headers + " Tag = " + mTag);
		super.setDataSource(path, headers);
	}
	
	
	@Override
	public void stop() {
		LogUtil.debug(TAG, "stop", "..... Tag = " + mTag);
		// The listener is removed and the reference dropped, so a second stop finds nothing to
		// cancel.
		if(xstmLoader != null){
			xstmLoader.cancel(true);
			xstmLoader.setListener(null);
			xstmLoader = null;
		}
		// Set before the base stop so callbacks and prepareInternal return early from now on.
		drmFetchStopped = true;
		super.stop();
	}
}
