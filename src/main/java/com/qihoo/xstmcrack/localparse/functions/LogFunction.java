package com.qihoo.xstmcrack.localparse.functions;

import com.qihoo.xstmcrack.util.Logger;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * jlog(message): writes the script's message to the log.
 */
public final class LogFunction extends JavaFunction {

	public LogFunction(LuaState L) {
		super(L);
	}

	@Override
	public int execute() {
		Logger.debug("lua", "jlog", L.toString(2));
		return 0;
	}
}
