package com.qihoo.baodian.player;

/**
 * What a touch on the player controls: PlayerGestureHandler picks the mode, the overlay shows
 * the matching tip.
 */
public final class GestureMode {
	public static final int NONE = 0;
	public static final int VOLUME = 1;
	public static final int BRIGHTNESS = 2;
	public static final int SEEK = 3;
}
