/*
 * Loads the native player library in a static initializer that init() triggers on first call,
 * running QMediaPlayer.staticInit only on success.
 */
package com.qihoo.qplayer.util;

import com.qihoo.qplayer.QMediaPlayer;

public final class LibLoadUtil {

	static {
		boolean loadSuccess = LibUtils.loadLibrary();
		LogUtil.debug("LibLoadUtil", "loadCommonLibrary",
				"loadSuccess:" + loadSuccess);
		if (loadSuccess)
			QMediaPlayer.staticInit();
	}

	public static void init(){
		// do nothing
	}
}
