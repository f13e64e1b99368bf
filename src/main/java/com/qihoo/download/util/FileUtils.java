/*
 * Reads, writes and deletes a text file named by a directory plus a file name, joined with the
 * platform separator. Each method returns a neutral result, null or false, instead of throwing
 * when either name is empty or the file operation fails.
 */
package com.qihoo.download.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class FileUtils {

	/**
	 * 读取文件的内容，如果文件不存在，则返回null
	 * 
	 * @param dir 文件夹路径
	 * @param filename 文件名
	 * @return 如果存在就读取内容，不存在返回null
	 */
	public static String readFile(String dir, String filename) {
		String fileContent = null;
		if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(filename)) {
			String filePath = dir + File.separator + filename;
			File f = new File(filePath);
			if (f.exists()) {
				FileReader fr = null;
				StringBuilder sb = new StringBuilder();
				try {
					fr = new FileReader(f);
					char[] buffer = new char[1024];
					int len = 0;
					while ((len = fr.read(buffer)) != -1) {
						sb.append(new String(buffer, 0, len));
					}
					fr.close();
					// Cleared after a successful close so the finally block does not close the
					// reader a second time.
					fr = null;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fr != null) {
						try {
							fr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Runs even after a caught read error, so a failed read returns the text gathered
				// so far, possibly empty, rather than null.
				fileContent = sb.toString();
			}
		}
		return fileContent;
	}

	/**
	 * 往指定的文件中写入内容
	 * 
	 * @param dir 存放此文件的目录
	 * @param filename 文件名
	 * @param fileContent 文件内容
	 */
	public static boolean writeFile(String dir, String filename, String fileContent) {
		boolean writeSuccess = false;
		if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(filename)) {
			try {
				String filePath = dir + File.separator + filename;
				File f = new File(filePath);
				// Missing parent directories are created first; FileWriter then replaces any
				// existing content of the file.
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}

				f = null;
				FileWriter fw = new FileWriter(filePath);
				try {
					fw.write(fileContent);
					fw.flush();
				} finally {
					fw.close();
				}
				fw = null;
				// Reached only when write, flush and close all succeeded.
				writeSuccess = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return writeSuccess;

	}

	/**
	 * 删除指定的文件
	 * 
	 * @param dir 文件存放的目录
	 * @param filename 文件名
	 */
	public static boolean deleteFile(String dir, String filename) {
		boolean delSuccess = false;
		if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(filename)) {
			String filePath = dir + File.separator + filename;
			File f = new File(filePath);
			// A file that does not exist counts as not deleted.
			if (f.exists()) {
				delSuccess = f.delete();
			}
		}
		return delSuccess;
	}
}
