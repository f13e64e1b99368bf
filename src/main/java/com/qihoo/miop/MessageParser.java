package com.qihoo.miop;

import com.qihoo.miop.log.PushLogger;

import java.util.ArrayList;
import java.util.List;

public final class MessageParser {
    private byte[] pendingBytes;
	private short protocolVersion;

	public final List<MIOP6Message> parseMessages(byte[] datas) {
		List<MIOP6Message> mIOP6Messages = null;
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
			byte[] temBytes = new byte[pendingBytes.length + datas.length];
			System.arraycopy(pendingBytes, 0, temBytes, 0, pendingBytes.length);
			System.arraycopy(datas, 0, temBytes, pendingBytes.length, datas.length);
			datas = temBytes;
			pendingBytes = null;
		}

		boolean parseFinished = false;
		while (!parseFinished) {
			MIOP6Message mIOP6Message = new MIOP6Message(protocolVersion);
			int messageLen = mIOP6Message.parseMessage(datas);
			if (messageLen == 0) {
				pendingBytes = datas;
				parseFinished = true;
				continue;
			}
			if (messageLen > datas.length) {
				throw new IllegalStateException("parsing data failed!!" + "message length:" + messageLen + " data length:" + datas.length);
			}

			if (mIOP6Messages == null) {
				mIOP6Messages = new ArrayList<MIOP6Message>();
			}
			mIOP6Messages.add(mIOP6Message);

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
		return mIOP6Messages;
	}

	public final void setProtocolVersion(short paramShort) {
		protocolVersion = paramShort;
	}
}
