package com.qihoo.xstmcrack.localparse.functions;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * jtimestamp(): the current time in milliseconds.
 */
public final class TimestampFunction extends JavaFunction {

	public TimestampFunction(LuaState L) {
		super(L);
	}

	@Override
	public int execute() {
		L.pushNumber(System.currentTimeMillis());
		return 1;
	}
}
