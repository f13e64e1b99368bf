/*
 * Reads, writes and deletes a text file named by a directory and a file name joined with the
 * platform separator. Each method does nothing when either part is empty: readFile then returns
 * null, and the others return false.
 */
package com.qihoo.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class FileUtils {

	/***
	 * 读取文件操作
	 * */
	public static String readFile(String dirPath, String fileName) {
		// Reads in 1024-character chunks using the platform default charset. Returns null for a
		// missing file; on a read error, returns the text read so far, which may be empty.
		if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName)) {
			String path = dirPath + File.separator + fileName;
			File file = new File(path);
			if (file.exists()) {
				StringBuilder sb = new StringBuilder();
				FileReader reader = null;
				try {
					reader = new FileReader(file);
					char[] data = new char[1024];
					while (true) {
						int tmp = reader.read(data);
						if (tmp == -1) {
							break;
						}
						sb.append(new String(data, 0, tmp));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return sb.toString();
			}
		}
		return null;
	}

	/**
	 * 创建并写入文件
	 */
	public static boolean writeFile(String dirPath, String fileName, String config) {
		boolean result = false;
		if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName)) {
			FileWriter writer = null;
			try {
				String path = dirPath + File.separator + fileName;
				File file = new File(path);
				// Missing parent directories are created first because FileWriter cannot create
				// them. The file is overwritten, not appended to.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				writer = new FileWriter(path);
				writer.write(config);
				writer.flush();
				// Success is set only after the write and flush; a failing close in the finally
				// block sets it back to false.
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
						result = false;
					}
				}
			}
		}
		return result;
	}

	public static boolean deleteFile(String dirPath, String fileName) {
		boolean result = false;
		if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName)) {
			String path = dirPath + File.separator + fileName;
			File tempFile = new File(path);

			// Returns false when the file does not exist.
			if (tempFile.exists()) {
				result = tempFile.delete();
			}
		}
		return result;
	}
}
