/*
 * Reads one data record of a MIOP frame: an 8-byte timestamp, a 4-byte type, a 4-byte length, and
 * then that many body bytes decoded with the platform charset.
 */
package com.qihoo.miop;

import com.qihoo.miop.log.PushLogger;

import java.io.DataInputStream;
import java.io.IOException;

public final class MessageEntry {
	public long timestamp;
	public int type;
	public int length;
	public String body;

	public final boolean readFrom(final DataInputStream in) throws IOException {
		timestamp = in.readLong();
		type = in.readInt();
		length = in.readInt();
		PushLogger.log("----->解析消息体 长度：" + length);

		// 指定数据体最大的长度10K，防止因非法的MIOP所表示的数据字段长度导致的IO异常。
		if (length <= 0 || length >= 10000) {
			return false;
		}
		byte[] bytes = new byte[length];
		int read = 0;
		// Loops because read may return fewer bytes than requested. Reaching end of stream part
		// way returns false, and the partial body is dropped.
		while (read < length) {
			int count = in.read(bytes, read, length - read);
			if (count == -1) {
				return false;
			}
			read += count;
		}
		body = new String(bytes);

		return true;
	}
}
