/*
 * Handles the result of an XstmRequest for its player. The raw JSON is first reported through
 * onStreamError; then the player either stores the JSON and prepares, or is stopped and put in
 * Error. Only a result whose raw JSON is non-empty and whose vid is empty leads to preparation.
 */
package com.qihoo.qplayer;

import android.text.TextUtils;

import com.qihoo.qplayer.util.LogUtil;
import com.qihoo.xstmcrack.XstmInfo;
import com.qihoo.xstmcrack.request.ResultCallback;

final class XstmResultCallback implements ResultCallback {
	private static final String TAG = "QihooMediaPlayer";

	final XstmMediaPlayer player;
	XstmResultCallback(XstmMediaPlayer player){this.player = player;}
	
	@Override
	public final void onResult(Object data) {
		LogUtil.debug(TAG, "OnRecivedData", "...... Tag = " + player.mTag);
		// The cast expects XstmInfo; any other type throws ClassCastException.
		XstmInfo xstmInfo = (XstmInfo)data;
		if (xstmInfo != null) {
			String rawJson = xstmInfo.rawJson;
			LogUtil.debug(TAG, "OnRecivedData", "xstmStr = "
					+ rawJson + " Tag = " + player.mTag);
			// 上报完整的原始xstm数据
			if(player.mOnInfoListener != null){
				player.mOnInfoListener.onStreamError(rawJson);
			}
			
			// A non-empty vid is treated as failure, the same as missing JSON; for example,
			// non-empty JSON with an empty vid prepares, while any vid at all fails.
			if(TextUtils.isEmpty(rawJson) || !TextUtils.isEmpty(xstmInfo.vid)){
				if (TextUtils.isEmpty(rawJson)) {
					LogUtil.error(TAG, "OnRecivedData", "xstmInfo Illegal Tag = " + player.mTag);
				} else {
					LogUtil.debug(TAG, "OnRecivedData", "vid is not empty。 vid = " + xstmInfo.vid + " Tag = " + player.mTag);
				}
				
				player.stop();
				player.mStates = PlayerState.Error;
				if (player.mOnErrorListener != null && player.mStates != PlayerState.Initialized) {
					player.mOnErrorListener.onInfo(1, 0);
				}
			}else{
				// prepareInternal reads xstmInfo, so it must be stored before the call.
				player.xstmInfo = rawJson;
				player.prepareInternal();
			}
		} else {
			LogUtil.error(TAG, "OnRecivedData", "xstmInfo is empty Tag = " + player.mTag);
			// A null result fails the same way as bad data.
			player.stop();
			player.mStates = PlayerState.Error;
			if (player.mOnErrorListener != null && player.mStates != PlayerState.Initialized) {
				player.mOnErrorListener.onInfo(1, 0);
			}
		}
	}
}
