package com.qihoo.qplayer.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads the ABIs the device reports and the processor features of /proc/cpuinfo. The player
 * library exists only for the armeabi family.
 */
public final class CpuUtils {
	private static CpuInfo cpuInfo;

	public static synchronized CpuInfo getCpuInfo() {
		if (cpuInfo == null) {
			CpuInfo info = new CpuInfo();
			for (String abi : Build.SUPPORTED_ABIS) {
				if ("armeabi-v7a".equals(abi)) {
					info.isArmV7 = true;
				}
				if (abi.startsWith("armeabi")) {
					info.isArmeabi = true;
				}
			}
			info.hasNeon = info.isArmV7 && hasFeature("neon");
			cpuInfo = info;
		}
		return cpuInfo;
	}

	public static boolean isSupported() {
		CpuInfo info = getCpuInfo();
		return info.isArmV7 || info.isArmeabi;
	}

	private static boolean hasFeature(String feature) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("Features") && (" " + line + " ").contains(" " + feature + " ")) {
						return true;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			LogUtil.warn("CpuUtils", "hasFeature", "cpuinfo unreadable: " + e);
		}
		return false;
	}
}
