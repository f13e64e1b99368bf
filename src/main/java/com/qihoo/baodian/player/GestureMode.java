package com.qihoo.baodian.player;

/**
 * What a touch on the player controls: PlayerGestureHandler picks the mode, the overlay shows
 * the matching tip. The *_SCROLL names are the same modes as the overlay names them.
 */
public final class GestureMode {
	public static final int NONE = 0;
	public static final int VOLUME = 1;
	public static final int BRIGHTNESS = 2;
	public static final int SEEK = 3;

	public static final int VOLUME_SCROLL = VOLUME;
	public static final int BRIGHTNESS_SCROLL = BRIGHTNESS;
	public static final int SEEK_SCROLL = SEEK;
}
