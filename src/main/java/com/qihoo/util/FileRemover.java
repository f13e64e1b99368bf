/*
 * Deletes a file or a whole directory tree by path and reports success as a boolean; a missing
 * path or any exception gives false. A directory's contents are deleted depth-first before the
 * directory itself.
 */
package com.qihoo.util;

import java.io.File;

/**
 * 
 * 文件及目录删除工具
 * 
 */
public final class FileRemover {

	/**
	 * 删除指定文件或目录
	 */
	public static boolean removeFile(String dir) {
		boolean rst = false;
		try {
			File file = new File(dir);
			if (file.exists()) {
				if (file.isFile()) {
					rst = deleteSingleFile(dir);
				} else {
					rst = deleteDirectory(dir);
				}
			}
		} catch (Exception ex) {

		}
		return rst;
	}

	/**
	 * 删除单个文件
	 */
	private static boolean deleteSingleFile(String filePath) {
		File file = null;
		boolean rst = false;
		if (filePath != null) {
			file = new File(filePath);
			if (file.exists()) {
				rst = file.delete();
			}
		}
		return rst;
	}

	/**
	 * 删除文件目录
	 */
	private static boolean deleteDirectory(String dir) {
		// Stops at the first child that fails to delete and then leaves the directory in place. A
		// null listing counts as empty, so only the directory's own delete decides the result.
		// Returns false when the path is not an existing directory.
		boolean rst = false;
		if (!dir.endsWith(File.separator)) {
			dir += File.separator;
		}
		File dirFile = new File(dir);
		if (dirFile.exists() && dirFile.isDirectory()) {
			File[] files = dirFile.listFiles();
			if (files != null) {
				rst = true;
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						rst = deleteSingleFile(files[i].getAbsolutePath());
						if (!rst) {
							break;
						}
					} else {
						rst = deleteDirectory(files[i].getAbsolutePath());
						if (!rst) {
							break;
						}
					}
				}
			} else {
				rst = true;
			}
			if (rst && dirFile.delete()) {
				rst = true;
			} else {
				rst = false;
			}

		}
		return rst;
	}
}
