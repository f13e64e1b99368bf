/*
 * Represents one MIOP protocol frame, used both for building outgoing frames and for parsing
 * incoming ones. To send, a build method sets the operation code and properties, prepareFields
 * flattens the property map into key:value lines and fills the length fields, and getFieldOrder
 * gives the inherited FieldSerializer the field names in wire order. To receive, parseMessage
 * reads the version, operation, properties and a list of MessageEntry records from a byte array.
 * It returns how many bytes the frame used, or 0 when the frame is cut short or fails
 * isVaildMessage.
 */
package com.qihoo.miop;

import com.qihoo.miop.log.PushLogger;
import com.qihoo.net2.FieldSerializer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MIOP6Message extends FieldSerializer {
	public static short MIOP_VERSION_6 = 6;
	public static short MIOP_VERSION_5 = 5;

	public static short MIOP_VERSION_3 = 3;

	/**
	 * 操作值
	 */
	public short mOperation;

	/**
	 * 协议版本
	 */
	private short mVersion = MIOP_VERSION_6;

	/**
	 * 属性值的长度;
	 */
	private short mProplength;

	/**
	 * 消息的属性值
	 */
	private HashMap<String, String> mProp = new HashMap<String, String>();

	/**
	 * 消息属性值的String形式
	 */
	private String mPropData;

	/**
	 * 数据体的长度
	 */
	private int mDataLength;

	/**
	 * 数据体内容
	 */
	private String mDataBody;

	/**
	 * 消息数据列表
	 */
	private ArrayList<MessageEntry> mDatas = null;

	/**
	 * The only constructor, so every instance carries the version it was given, not the field's
	 * default.
	 */
	public MIOP6Message(short version) {
		mVersion = version;
	}

	/**
	 * 检查当前消息是否是合法的;比如针对读取一个已知的header, op 不在此中, 不解析;
	 * 
	 * @return boolean , true 消息,反之false.
	 */
	private boolean isVaildMessage() {
		boolean vaild = true;
		switch (mOperation) {
		case 0x01:
		case 0x08:
			// 通知客户端要求断开连接
			break;
		case 0x03:
			if (mProp.size() <= 0 || mDatas == null || mDatas.size() <= 0) {
				vaild = false;
			}
			break;
		case 0x06:
			// ack消息
		case 0x07:
		case 0x0B:
			if (mProp.size() <= 0) {
				vaild = false;
			}
			break;
		case 0x09:
			if (mProp.size() <= 0) {
				vaild = false;
			}
			break;
		default:
			vaild = false;
			break;
		}
		return vaild;
	}

	public boolean isAckMessage() {
		return (mOperation == 0x06);
	}

	public void addProperty(String key, String value) {
		mProp.put(key, value);
	}

	public MIOP6Message buildAckMessage(MIOP6Message sendMsg) {
		// Opcode 0x04 carries over the received message's property under the same key; a missing
		// value is stored as null and later skipped by prepareFields.
		mOperation = 0x04;
		addProperty("", sendMsg.getPropery(""));
		return this;
	}

	public MIOP6Message buildPingMessage() {
		mOperation = 0x00;
		return this;
	}

	public MIOP6Message buildRegisterMessage(String registerKey,
			long heartBeatFrequency) {
		// Adds the register key, the heartbeat frequency as decimal text and a constant flag as
		// properties.
		mOperation = 0x02;
		addProperty("", registerKey);
		addProperty("", String.valueOf(heartBeatFrequency));
		addProperty("", "1");
		return this;
	}

	@Override
	public byte[] getBytes() {
		return super.getBytes();
	}

	@Override
	protected String[] getFieldOrder() {
		ArrayList<String> orderList = new ArrayList<String>();
		// Wire order: the version and operation shorts, then the property length and text, then
		// the data length and body. The strings must match the field names declared here.
		orderList.add("mVersion");
		orderList.add("mOperation");
		orderList.add("mProplength");
		orderList.add("mPropData");
		orderList.add("mDataLength");
		orderList.add("mDataBody");
		return orderList.toArray(new String[orderList.size()]);
	}

	public ArrayList<MessageEntry> getMessages() {
		return mDatas;
	}

	public String getPropery(String key) {
		return mProp.get(key);
	}

	public boolean isSuccessfulAckMessage() {
		return false;
	}

	@Override
	protected void prepareFields() {
		// Non-null entries are joined as key:value lines separated by \n; for example {a=1, b=2}
		// gives "a:1\nb:2", in HashMap iteration order. With no usable entry, mPropData keeps its
		// previous value.
		if (mProp != null) {
			StringBuilder propertyBuilder = new StringBuilder();
			Iterator<Map.Entry<String, String>> it = mProp.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if (key == null || value == null) {
					continue;
				}
				if (propertyBuilder.length() != 0) {
					propertyBuilder.append("\n");
				}
				propertyBuilder.append(key + ":" + value);
			}
			if (propertyBuilder.length() > 0) {
				mPropData = propertyBuilder.toString();
			}
		}
		if (mPropData != null) {
			// Both lengths count chars, not encoded bytes.
			mProplength = (short) mPropData.length();
		}
		if (mDataBody != null) {
			mDataLength = mDataBody.length();
		}
	}

	@Override
	protected void writeFieldInt(String fieldname, int value)
			throws IOException {
		// Only positive ints are written, so a zero mDataLength leaves the field out of the frame.
		// parseMessage mirrors this by reading the data length only when bytes remain after the
		// properties.
		if (value > 0) {
			writeInt(value);
		}
	}

	/**
	 * 从字节数据中解析消息，并返回消息总长度
	 * 
	 * @param bytes
	 *            消息数据
	 * @return 消息总长度
	 */
	public int parseMessage(byte[] bytes) {
		int consume = 0;
		int size = bytes.length;
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
				bytes));
		try {
			mVersion = dis.readShort();
			mOperation = dis.readShort();
			// A 4-byte frame holds only the version and operation. For example, bytes 0,6,0,1
			// parse as version 6 with opcode 0x01, which is valid, so 4 is returned.
			if (size > 4) {
				mProplength = dis.readShort();
				if (mProplength > 0) {
					byte[] bodyBytes = new byte[mProplength];
					dis.read(bodyBytes, 0, mProplength);
					mPropData = new String(bodyBytes);
					String[] properties = mPropData.split("\n");
					for (String property : properties) {
						// A line with more than one colon falls through to the else branch, which
						// keeps everything after the first colon as the value; for example "a:b:c"
						// maps a to "b:c".
						String[] keyValues = property.split(":");
						if (keyValues.length == 2) {
							addProperty(keyValues[0], keyValues[1]);
						} else {
							int index = property.indexOf(":") + 1;
							if (index >= property.length()) {
								index = property.length() - 1;
							}
							String value = property.substring(index);
							addProperty(keyValues[0], value);
						}
					}
				}
				// 消息属性长度为0时，也需要放置数据体长度字段
				if (size > mProplength + 6) {
					mDataLength = dis.readInt();
				}
				PushLogger.log("" + mDataLength);

				if (mDataLength > 0) {
					ArrayList<MessageEntry> messages = new ArrayList<MessageEntry>();
					int length = 0;
					boolean successful = false;
					// Each entry adds 16 header bytes (an 8-byte timestamp, a 4-byte type and a
					// 4-byte length) plus its body length, until the total reaches mDataLength.
					// mDatas is set only if the last entry read succeeded, so getMessages can
					// return null.
					while (mDataLength > length) {
						MessageEntry entry = new MessageEntry();
						successful = entry.readFrom(dis);
						if (successful) {
							PushLogger.log("" + length);
							length += 16;
							length += entry.body == null ? 0 : entry.body
									.length();
							messages.add(entry);
						} else {
							PushLogger.log("" + length);
							break;
						}
					}
					if (successful) {
						mDatas = messages;
					}
				}
			}
			if (isVaildMessage() == true) {
				PushLogger.log(">>>>>>>>>解析消息成功<<<<<<");
				// 属性的长度前加了一个short字段表示长度
				if (mProplength > 0) {
					// The 6 covers the version, operation and property-length shorts. For example,
					// opcode 0x09 with properties "k:v" gives size 9, no data length because 9 is
					// not greater than 3 + 6, and consume = 6 + 3 = 9.
					consume = 2 + 4 + mProplength;
				} else {
					consume = size > 4 ? 2 + 4 : 4;
				}
				if (mDataLength > 0) {
					consume = consume + 4 + mDataLength;
				}
			}

		} catch (EOFException e) {
			// A frame not yet fully received: nothing is consumed until the rest arrives.
			return 0;
		} catch (IOException e) {
			// 读取异常不声明，直接向上抛出
			throw MIOP6Message.<RuntimeException>rethrowUnchecked(e);
		}
		return consume;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MIOP6Message[");
		sb.append("version:").append(mVersion);
		sb.append(" ");
		sb.append("opcode:").append(mOperation);
		if (mPropData != null) {
			StringBuilder propReadable = new StringBuilder(mPropData);
			sb.append(" ").append(
					"properties:" + propReadable.length() + "" + propReadable);
		}
		if (mDataBody != null) {
			StringBuilder propReadable = new StringBuilder(mDataBody);
			sb.append(" ").append(
					"body:" + propReadable.length() + "" + propReadable);
		}
		sb.append("]");

		return sb.toString();
	}

	public boolean isUserMessage() {
		return (mOperation == 0x03);
	}
}
