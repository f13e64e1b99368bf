/*
 * Deletes files or whole directory trees by path, returning whether the given path itself was
 * removed.
 */
package com.qihoo.download.util;

import android.text.TextUtils;

import java.io.File;

public final class FileDeleter {

	public static boolean deleteFile(String filePath) {
		boolean result = false;
		// False for a null or missing path; otherwise the result of File.delete.
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				result = file.delete();
			}
		}
		return result;
	}

	/**
	 * 遍历并删除文件或者目录所在文件夹下的所有文件资源,
	 * 
	 * @param filePath 输入文件或者目录 File 可以是文件或者目录
	 * @return 删除成功或者失败
	 */
	public static boolean deleteRecursively(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}

		boolean success = false;
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// Children are removed first, depth first, and their own results are ignored.
			for (int i = 0; files != null && i < files.length; i++) {
				deleteRecursively(files[i].getAbsolutePath());
			}
		}

		if (!file.isDirectory()) {
			success = file.delete();
		} else {
			File[] files = file.listFiles();
			// A directory is deleted only once it is empty, so if any child survived or the
			// listing fails the result stays false.
			if (files != null && files.length == 0) {
				success = file.delete();
			}
		}

		return success;
	}

}
