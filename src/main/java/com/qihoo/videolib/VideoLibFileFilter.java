/*
 * Filename filter accepting any entry whose name starts with "videolib_", whatever the directory.
 */
package com.qihoo.videolib;

import java.io.File;
import java.io.FilenameFilter;

final class VideoLibFileFilter implements FilenameFilter {
	
	final VideoLibManager manager;
	
	VideoLibFileFilter(VideoLibManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final boolean accept(File dir, String name) {
		return name.startsWith("videolib_");
	}

}
