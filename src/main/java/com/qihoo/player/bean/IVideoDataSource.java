/*
 * What to play: segments with an offset, a path, or DRM info, plus request headers.
 */
package com.qihoo.player.bean;

import java.util.Map;

public interface IVideoDataSource {

	Segment[] getSegments();
	
	int getSegmentsOffset();

	Map<String, String> getHeader();
	
	IDrmInfo getDrmInfo();
	
	String getPath();
}
