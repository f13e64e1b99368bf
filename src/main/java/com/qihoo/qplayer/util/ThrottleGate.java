/*
 * Allows three calls per 16-second window opened by the first; a fourth inside it returns false
 * and resets, so the next call opens a new window.
 */
package com.qihoo.qplayer.util;

public final class ThrottleGate {
	private static int windowCount = 0;
	private static long windowEndTime;

	public static boolean checkRateLimit() {
		boolean result = false;
		long curTime = System.currentTimeMillis();
		if (curTime < windowEndTime) {
			windowCount = 1 + windowCount;
			if (windowCount > 3) {
				windowCount = 0;
				windowEndTime = 0L;
			} else {
				result = true;
			}
		} else {
			windowEndTime = 16000L + curTime;
			windowCount = 1;
			result = true;
		}
		return result;
	}
}
