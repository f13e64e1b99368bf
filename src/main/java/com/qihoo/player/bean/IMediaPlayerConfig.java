/*
 * Playback settings a controller stores through setMediaPlayerConfig: decoding, skipping and VR
 * mode.
 */
package com.qihoo.player.bean;

public interface IMediaPlayerConfig {
	
	enum VRMode {
		NORMAL, GLASS_FM,NORMAL_FM
	}

	boolean enableHardDecode();

	boolean autoSkipFilmLeaderAndTail();

	VRMode getVRRenderMode();
}
