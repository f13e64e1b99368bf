package com.qihoo.xstmcrack.localparse.functions;

import com.qihoo.xstmcrack.util.Md5Util;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * jmd5(text): the lowercase md5 hex of text's UTF-8 bytes.
 */
public final class Md5Function extends JavaFunction {

	public Md5Function(LuaState L) {
		super(L);
	}

	@Override
	public int execute() {
		L.a(Md5Util.md5Hex(L.toString(2).getBytes()));
		return 1;
	}
}
