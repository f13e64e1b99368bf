package com.qihoo.net2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Writes a message as its fields, big-endian, in the order getFieldOrder() names:
 * a short or long as it is, a String as its bytes (its length stands in an earlier field), an int
 * through writeFieldInt, so that a subclass can leave out an empty one.
 */
public abstract class FieldSerializer {
	private DataOutputStream out;

	protected abstract String[] getFieldOrder();

	protected void prepareFields() {
	}

	protected void writeFieldInt(String fieldname, int value) throws IOException {
		writeInt(value);
	}

	protected final void writeInt(int value) throws IOException {
		out.writeInt(value);
	}

	public byte[] getBytes() {
		prepareFields();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		try {
			for (String name : getFieldOrder()) {
				Field field = findField(name);
				field.setAccessible(true);
				Object value = field.get(this);
				if (value instanceof Short) {
					out.writeShort((Short) value);
				} else if (value instanceof Integer) {
					writeFieldInt(name, (Integer) value);
				} else if (value instanceof Long) {
					out.writeLong((Long) value);
				} else if (value instanceof String) {
					out.write(((String) value).getBytes());
				}
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bytes.toByteArray();
	}

	private Field findField(String name) throws NoSuchFieldException {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
