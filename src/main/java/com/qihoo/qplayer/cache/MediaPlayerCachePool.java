/*
 * Keeps a process-wide list of QMediaPlayer instances, created on the first put. Both methods are
 * static synchronized, so they share one class lock and do not interleave. Membership is decided
 * by contains, that is by the players' equals.
 */
package com.qihoo.qplayer.cache;

import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.qplayer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public final class MediaPlayerCachePool {
	
	/**
	 * Null until the first put; a remove before that returns false.
	 */
	private static List<QMediaPlayer> pool;
	
	/**
	 * Returns true only when the player was newly added.
	 */
	public static synchronized boolean putMediaPlayer(QMediaPlayer player) {
		LogUtil.debug("MediaPlayerCachePool", "putMediaPlayer", "begin...");
		boolean success = false;
		
		if (pool == null) {
			pool = new ArrayList<QMediaPlayer>();
		}
		
		// Duplicates are ignored, so put returns false when player is already in the pool.
		if (!pool.contains(player)) {
			success = pool.add(player);
		}
		LogUtil.debug("MediaPlayerCachePool", "putMediaPlayer", "isSurccess = " + success);
		LogUtil.debug("MediaPlayerCachePool", "putMediaPlayer", "end...");
		
		return success;
	}
	
	public static synchronized boolean removeMediaPlayer(QMediaPlayer player) {
		LogUtil.debug("MediaPlayerCachePool", "removeMediaPlayer", "begin...");
		boolean success = false;
		
		if (null != pool) {
			if (pool.contains(player)) {
				success = pool.remove(player);
			} else {
				LogUtil.warn("MediaPlayerCachePool", "removeMediaPlayer", "pool not found this mediaPlayer");
				success = true;
			}
		}
		LogUtil.debug("MediaPlayerCachePool", "removeMediaPlayer", "isSurccess = " + success);
		LogUtil.debug("MediaPlayerCachePool", "removeMediaPlayer", "end...");
		
		return success;
	}
}
