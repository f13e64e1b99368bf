/*
 * Dispatches messages on the given Looper, mapping each msg.what code to a QMediaPlayer callback:
 * -1 position tick, 1 prepared, 2 completion, 3/1005/1006 buffering, 4 seek complete, 5 video
 * size, 1004 audio track, 1007 stream end, 1009 and 1012 errors, 1013 stop complete. Every message
 * is dropped once mediaPlayer's mNativeContext is zero. Callbacks go to player, while the liveness
 * check reads mediaPlayer; the constructor sets the two separately. Unknown codes, and 1014 apart
 * from logging, do nothing.
 */
package com.qihoo.qplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.qplayer.util.LogUtil;
import com.qihoo.qplayer.util.NetworkUtil;

final class EventHandler extends Handler
{
	public EventHandler(QMediaPlayer player, Looper looper, QMediaPlayer mediaPlayer) {
		super(looper);
		this.player = player;
		this.mediaPlayer = mediaPlayer;
	}
	
	final QMediaPlayer player;
	@Override
    public final void handleMessage(Message msg) {
        // Every message except position ticks (-1) is logged on arrival.
        if (msg.what != -1)
            LogUtil.debug("EventHandler", "handleMessage", "......  Tag = " + player.mTag);
		// the native player is gone, so the event is dropped
		if (mediaPlayer.mNativeContext == 0) {
			LogUtil.debug("EventHandler", "handleMessage", "mediaplayer went away with unhandled events Tag = " + player.mTag);
			return;
		}
        switch(msg.what) {
        case -1:
        	player.positionChanged();
        	break;

        case 1:
            LogUtil.debug("EventHandler", "handleMessage", "MEDIA_PREPARED. msg.arg1 = " + msg.arg1 + ", msg.arg2 = " + msg.arg2 + " Tag = " + player.mTag);
        	// An arg1 of 1 means success; any other value, such as 0, is passed on as a failed
        	// preparation.
        	boolean isSuccess = (msg.arg1 == 1);
        	LogUtil.debug("EventHandler", "handleMessage", "MEDIA_PREPARED. isSuccess = " + isSuccess + " Tag = " + player.mTag);
        	player.prepared(isSuccess);
            break;

        case 2:
        	LogUtil.debug("EventHandler", "handleMessage", "MEDIA_PLAYBACK_COMPLETE. Tag = " + player.mTag);
            player.completion();
            break;

        case 3:
        	LogUtil.debug("EventHandler", "handleMessage", "MEDIA_BUFFERING_UPDATE. Tag = " + player.mTag);
        	// Values of 100 or more are dropped here, so bufferingUpdate receives 100 only through
        	// code 1006.
        	if (msg.arg1 < 100) {
        	    player.bufferingUpdate(msg.arg1, msg.arg2);
        	}
            break;

        case 4:
            LogUtil.debug("EventHandler", "handleMessage", "MEDIA_SEEK_COMPLETE. Tag = " + player.mTag);
            player.seekComplete();
            break;

        case 5:
            LogUtil.debug("EventHandler", "handleMessage", "MEDIA_SET_VIDEO_SIZE. Tag = " + player.mTag);
        	int width = msg.arg1;
            int height = msg.arg2;
            player.videoSizeChanged(width, height);
            break;

        case 1004:
        	LogUtil.debug("EventHandler", "handleMessage", "MEDIA_AUDIO_OPEN. Tag = " + player.mTag);
        	player.newAudioTrack(msg.arg1, msg.arg2);
        	break;
        case 1005:
            LogUtil.debug("EventHandler", "handleMessage", "MEDIA_BUFFING_BEGIN. Tag = " + player.mTag);
            // The start of buffering is reported as 0 percent, with arg2 passed through just as
            // for code 3.
            player.bufferingUpdate(0, msg.arg2);
            break;
        case 1006:
            LogUtil.debug("EventHandler", "handleMessage", "MEDIA_BUFFING_END. Tag = " + player.mTag);
            player.bufferingUpdate(100, msg.arg2);	// buffer end means buffer reach 100%
            break;
        case 1007:
            LogUtil.debug("EventHandler", "handleMessage", "MEDIA_STREAM_END.  Tag = " + player.mTag);
        	player.streamEnd();
			// After streamEnd, a stream end is also reported as error 1012 when the device has no
			// network connection.
			if (player.mContext != null && !NetworkUtil.isNetworkConnected(player.mContext)) {	// Network state is not well so cause stream end
				player.error(1012, msg.arg2, msg.obj);
			}
        	break;
        case 1009:
        	LogUtil.debug("EventHandler", "handleMessage", "MEDIA_STREAM_ERROR. msg.arg1 = " + msg.arg1 + ", msg.arg2 = " + msg.arg2 + " Tag = " + player.mTag);
        	// Only arg2 and obj go to the error callback; arg1 appears solely in the log.
        	player.error(1009, msg.arg2, msg.obj);
        	break;
        case 1012:
        	// Jitter happened in some time
            LogUtil.debug("EventHandler", "handleMessage", "MSG_MEDIA_NETWORK_JITTER. Tag = " + player.mTag);
	        player.error(1012, msg.arg2, msg.obj);
	        break;
        case 1013:
            LogUtil.debug("EventHandler", "handleMessage", "MSG_MEDIA_STOP_COMPLETE. Tag = " + player.mTag);
        	player.stopComplete();
            break;
        case 1014:
        	LogUtil.debug("EventHandler", "handleMessage", "MSG_DOWNLOADING_PLAY_ERROR. Tag = " + player.mTag);
            LogUtil.debug("EventHandler", "handleMessage", "MSG_DOWNLOADING_PLAY_ERROR. msg.arg1 = " + msg.arg1 + " Tag = " + player.mTag);
        	if (player.mOnDownloadingPlayError != null) {
        		// the listener declares no callback to notify
        	}
        	break;
        default:
        	break;
        }
    }

	/**
	 * The player whose mNativeContext decides whether events are still delivered; it may be a
	 * different object from player.
	 */
	QMediaPlayer mediaPlayer = null;
}
