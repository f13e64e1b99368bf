/*
 * Splits a byte stream into MIOP6Message objects and carries an incomplete tail from one call to
 * the next. parseMessages first prepends any bytes left over from the previous call. It then
 * repeatedly builds a message with the stored protocol version, lets that message report how many
 * bytes it consumed, and trims those bytes off the front. A result of 0 means the rest is
 * incomplete; the rest is saved in pendingBytes for the next call. setProtocolVersion affects only
 * messages built after it is called, and one parser instance should be fed one stream in order.
 */
package com.qihoo.miop;

import com.qihoo.miop.log.PushLogger;

import java.util.ArrayList;
import java.util.List;

public final class MessageParser {
    /**
     * Unconsumed bytes from the previous call; null when the last call ended exactly on a message
     * boundary.
     */
    private byte[] pendingBytes;
	private short protocolVersion;

	/**
	 * Returns null for null input or when no complete message was found. Example: 3 pending bytes
	 * plus 5 new bytes make 8; if the first message takes 6, 2 bytes remain, and if the next parse
	 * returns 0 those 2 become pendingBytes.
	 */
	public final List<MIOP6Message> parseMessages(byte[] datas) {
		List<MIOP6Message> messages = null;
		if (datas == null) {
			return null;
		}
		if (pendingBytes != null) {
			if (PushLogger.enabled) {
				StringBuilder stringBuilder = new StringBuilder();
				byte[] cachedBytes = pendingBytes;
				int length = cachedBytes.length;
				for (int i = 0; i < length; i++) {
					Byte _byte = cachedBytes[i];
					stringBuilder.append(" " + _byte);
				}
				PushLogger.log("-------->有缓存数据：" + stringBuilder.toString());
			}
			byte[] combined = new byte[pendingBytes.length + datas.length];
			System.arraycopy(pendingBytes, 0, combined, 0, pendingBytes.length);
			System.arraycopy(datas, 0, combined, pendingBytes.length, datas.length);
			datas = combined;
			pendingBytes = null;
		}

		boolean parseFinished = false;
		while (!parseFinished) {
			MIOP6Message message = new MIOP6Message(protocolVersion);
			int messageLen = message.parseMessage(datas);
			if (messageLen == 0) {
				pendingBytes = datas;
				parseFinished = true;
				continue;
			}
			// A length beyond the buffer cannot be split off, so parsing stops with an exception;
			// pendingBytes is already null at this point, so the buffered data is not kept.
			if (messageLen > datas.length) {
				throw new IllegalStateException("parsing data failed!!" + "message length:" + messageLen + " data length:" + datas.length);
			}

			if (messages == null) {
				messages = new ArrayList<MIOP6Message>();
			}
			messages.add(message);

			if (messageLen == datas.length) {
				parseFinished = true;
				pendingBytes = null;
				continue;
			} else {
				PushLogger.log("--------->消息包有多余数据包" + " message:" + messageLen + " newBytes:" + datas.length);

				byte[] tempData = new byte[datas.length - messageLen];
				System.arraycopy(datas, messageLen, tempData, 0, tempData.length);
				datas = tempData;
				if (PushLogger.enabled) {
					StringBuilder stringBuilder = new StringBuilder();
					byte[] remainingBytes = datas;
					int length = remainingBytes.length;
					for (int i = 0; i < length; i++) {
						Byte _byte = remainingBytes[i];
						stringBuilder.append(" " + _byte);
					}
					PushLogger.log("解析了一个后剩余字节：" + stringBuilder.toString());
				}
			}
		}
		return messages;
	}

	public final void setProtocolVersion(short version) {
		protocolVersion = version;
	}
}
