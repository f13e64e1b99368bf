package com.qihoo.qplayer.util;

/**
 * What the device's processor offers, as CpuUtils reads it: it picks the library variant.
 */
public final class CpuInfo {
	public boolean isArmV7;
	public boolean hasNeon;
	public boolean isArmeabi;
}
