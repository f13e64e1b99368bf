/*
 * Reports new video width and height along with the originating player.
 */
package com.qihoo.qplayer;

public interface OnVideoSizeChangedListener
{
	public void onVideoSizeChanged(QMediaPlayer mp, int width, int height);
}
