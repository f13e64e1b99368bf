/*
 * Adds two file hashing methods to the inherited MD5 helpers. One streams the file through a fixed
 * buffer, and the other maps the file and hashes it in a single call. Both return lowercase hex,
 * or null after printing the stack trace on any failure, and both close the stream in finally.
 */
package com.qihoo.baodian.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public final class Md5Utils extends com.qihoo.util.Md5Utils {

    /**
	 * 计算MD5算法，大文件占用内存低，但是效率低
	 */
	public static String computeMd5(File file) {
		byte[] buffer = new byte[1024 * 100];
		MessageDigest digest;
		FileInputStream stream = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			stream = new FileInputStream(file);
			while (true) {
				// Reads up to 100 KB at a time. Only the read count is fed to the digest, so a
				// short final read adds no stale bytes from earlier passes.
				int read = stream.read(buffer, 0, 1024 * 100);
				if (read == -1)
					break;
				digest.update(buffer, 0, read);
			}
			stream.close();

		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips the digest, but the finally block still runs and closes the
			// stream.
			return null;

		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException closeException) {
				closeException.printStackTrace();
			}
		}

		// Signum 1 treats the digest bytes as unsigned. toString(16) writes no leading zeros, so
		// the result can be shorter than 32 characters.
		BigInteger value = new BigInteger(1, digest.digest());

		return value.toString(16);
	}

	/**
	 * MD5 算法，大文件占用内存高，但是效率快
	 */
	public static String computeMd5Mapped(File file) {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			FileChannel channel = stream.getChannel();
			// Maps the file read-only from offset 0 to its current length, and update then
			// consumes the whole mapped buffer at once.
			MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(buffer);
			BigInteger value = new BigInteger(1, digest.digest());
			String md5 = value.toString(16);
			return md5;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException closeException) {
				closeException.printStackTrace();
			}
		}
	}
}
