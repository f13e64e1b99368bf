/*
 * Receives the result of an asynchronous DRM key fetch for its owning XstmMediaPlayer. A key is
 * stored on the player and preparation continues; a null key puts the player in Error and notifies
 * its error listener. Results that arrive after the player's stop flag is set are dropped.
 */
package com.qihoo.qplayer;

import com.calladex.KeyCallback;
import com.qihoo.qplayer.util.LogUtil;

final class DrmKeyCallback implements KeyCallback {
	private static final String TAG = "QihooMediaPlayer";

	final XstmMediaPlayer player;
	DrmKeyCallback(XstmMediaPlayer player){this.player = player;}
	
	@Override
	public final void onKeyReceived(byte[] data) {
		LogUtil.debug(TAG, "mDrmCallback", "mDrmCallback Key = " + data + " Tag = " + player.mTag);
		// stop sets this flag, so without the check a key arriving late would prepare a player
		// that was already stopped.
		if (player.drmFetchStopped) {
			return;
		}
		if (data == null) {
			LogUtil.debug(TAG, "mDrmCallback", "KEY == null Tag = " + player.mTag);
			player.mStates = PlayerState.Error;
			// State was just set to Error, so the Initialized test always passes and the listener
			// fires whenever one is set.
			if (player.mOnErrorListener != null && player.mStates != PlayerState.Initialized) {
				player.mOnErrorListener.onInfo(1, 0);
			}	
		}else{
			LogUtil.debug(TAG, "mDrmCallback", "KEY != null Tag = " + player.mTag);
			// prepareInternal passes this key to the native layer only when it is non-empty.
			player.encryptKey = data;
			player.prepareInternal();
		}
	}
}
