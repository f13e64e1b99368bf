package com.qihoo.qplayer.cache;

import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public final class MediaPlayerCachePool {
	
	/**
	 * Created lazily on the first put; every access is synchronized on the class.
	 */
	private static List<QMediaPlayer> pool;
	
	public static synchronized boolean putMediaPlayer(QMediaPlayer msp) {
		LogUtil.debug("MediaPlayerCachePool", "putMediaPlayer", "begin...");
		boolean issuc = false;
		
		if (pool == null) {
			pool = new ArrayList<QMediaPlayer>();
		}
		
		// Duplicates are ignored, so put returns false when msp is already in the pool.
		if (!pool.contains(msp)) {
			issuc = pool.add(msp);
		}
		LogUtil.debug("MediaPlayerCachePool", "putMediaPlayer", "isSurccess = " + issuc);
		LogUtil.debug("MediaPlayerCachePool", "putMediaPlayer", "end...");
		
		return issuc;
	}
	
	public static synchronized boolean removeMediaPlayer(QMediaPlayer msp) {
		LogUtil.debug("MediaPlayerCachePool", "removeMediaPlayer", "begin...");
		boolean issuc = false;
		
		// Returns false only when the pool was never created; removing a player that is not pooled
		// still counts as success.
		if (null != pool) {
			if (pool.contains(msp)) {
				issuc = pool.remove(msp);
			} else {
				LogUtil.warn("MediaPlayerCachePool", "removeMediaPlayer", "pool not found this mediaPlayer");
				issuc = true;
			}
		}
		LogUtil.debug("MediaPlayerCachePool", "removeMediaPlayer", "isSurccess = " + issuc);
		LogUtil.debug("MediaPlayerCachePool", "removeMediaPlayer", "end...");
		
		return issuc;
	}
}
