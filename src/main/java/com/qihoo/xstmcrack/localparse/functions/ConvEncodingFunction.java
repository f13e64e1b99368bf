package com.qihoo.xstmcrack.localparse.functions;

import com.qihoo.xstmcrack.util.Logger;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * jconvEncoding(text, from, to): the bytes of text in charset from, read as charset to; nil when a
 * charset is unknown.
 */
public final class ConvEncodingFunction extends JavaFunction {

	public ConvEncodingFunction(LuaState L) {
		super(L);
	}

	@Override
	public int execute() {
		String result = null;
		try {
			result = new String(L.toString(2).getBytes(L.toString(3)), L.toString(4));
		} catch (Exception e) {
			Logger.error("ConvEncodingFunction", "execute", e);
		}
		L.a(result);
		return 1;
	}
}
