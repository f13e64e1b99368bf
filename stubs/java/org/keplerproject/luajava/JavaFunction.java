/*
 * Stand-in for LuaJava's org.keplerproject.luajava.JavaFunction: a Java function callable from
 * Lua. While execute() runs, the state's stack holds the function at index 1 and the Lua
 * arguments from index 2 on; execute pushes its results and returns how many.
 */
package org.keplerproject.luajava;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public abstract class JavaFunction {
	protected LuaState L;

	final LuaValue function = new VarArgFunction() {
		@Override
		public Varargs invoke(Varargs args) {
			return L.call(JavaFunction.this, args);
		}
	};

	public JavaFunction(LuaState L) {
		this.L = L;
	}

	public abstract int execute() throws LuaException;

	public void register(String name) throws LuaException {
		L.globals.set(name, function);
	}
}
