/*
 * Finds and loads the native player library whose file name is chosen by CPU ABI. selectLibPath
 * must run first to set libPath. loadLibrary then loads libPath plus libmediaplayer-armeabi, the
 * ABI suffix and .so, e.g. an ARMv7 CPU with NEON gives libmediaplayer-armeabi-v7a-neon.so. The
 * outcome is kept in loaded, which isLoaded reports to the player code.
 */
package com.qihoo.qplayer.util;

import android.content.Context;

import java.io.File;

public final class LibUtils {
	private static String abiSuffix;
	private static boolean loaded = false;

	private static String libPath;
	private static String videoLibDir;

	/**
	 * The app data directory's lib folder: the parent of getFilesDir followed by /lib/.
	 */
	private static String getLibDir(Context context) {
		return new StringBuilder(String.valueOf(context.getFilesDir().getParent()))
				.append("/lib/").toString();
	}

	public static String getVideoLibDir(Context context, String version) {
		// Cached on first call, so a later call with another version still returns the first
		// directory.
		if(videoLibDir==null) {
			String dirName = "videolib_" + version;
			videoLibDir = (new StringBuilder(context.getDir(dirName, Context.MODE_PRIVATE).toString())).
					append("/").toString();
		}
		return videoLibDir;
	}

	public static boolean isLoaded() {
		return loaded;
	}

	private static boolean isLibraryExist(String libDir) {
		String libSuffix = (new StringBuilder())
				.append(getAbiSuffix())
				.append(".so").toString();
		String libName = (new StringBuilder())
				.append(libDir)
				.append("libmediaplayer-armeabi")
				.append(libSuffix)
				.toString();
		LogUtil.debug("LibUtils", "isLibraryExist", "libName:"+libName);
		return new File(libName).exists();
	}

	public static synchronized boolean loadLibrary() {
		boolean loadSuccess = false;

		// Nothing is loaded until selectLibPath has set a path, and an unsupported CPU also fails;
		// both leave loaded false.
		if (libPath == null) {
			loaded = loadSuccess;
			return loadSuccess;
		}

		if (!CpuUtils.isSupported()) {
			loaded = loadSuccess;
			return loadSuccess;
		}

		try {
			String lib = (new StringBuilder())
					.append(libPath)
					.append("libmediaplayer-armeabi")
					.toString();
			System.load((new StringBuilder(lib)).append(getAbiSuffix())
					.append(".so").toString());
			(new StringBuilder())
				.append("lib = ")
				.append(lib)
				.append(getAbiSuffix())
				.append(".so");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			loaded = loadSuccess;
			return loadSuccess;
		}

		loadSuccess = true;
		loaded = loadSuccess;

		return loadSuccess;
	}

	/**
	 * 先查找程序包/lib下的so库，再查找videolib_xxx目录下的so
	 *
	 * @param context
	 *            上下文
	 * @param version
	 *            版本号
	 * @return 是否找到so库
	 */
	public static boolean selectLibPath(Context context, String version) {
		boolean selectSuccess = true;
		if (isLibraryExist(getLibDir(context)))
			libPath = getLibDir(context);
		else if (isLibraryExist(getVideoLibDir(context, version))) {
			libPath = getVideoLibDir(context, version);
		} else {
			selectSuccess = false;
			// Even when neither directory has the library, libPath points at the versioned
			// directory, so loadLibrary still tries that path.
			libPath = getVideoLibDir(context, version);
		}
		return selectSuccess;
	}

	/**
	 * 获取abi后缀
	 * @return 返回abi后缀
	 */
	private static String getAbiSuffix() {
		// A CPU that is neither ARMv7 nor armeabi leaves the suffix null, so it is looked up again
		// on each call.
		if(abiSuffix==null) {
			CpuInfo cpuInfo = CpuUtils.getCpuInfo();
			if(cpuInfo.isArmV7) {
				if(cpuInfo.hasNeon) {
					abiSuffix = "-v7a-neon";
				} else {
					abiSuffix = "-v7a";
				}
			} else if(cpuInfo.isArmeabi){
				abiSuffix = "";
			}
		}
		return abiSuffix;
	}
}
