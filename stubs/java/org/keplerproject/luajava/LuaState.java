/*
 * Stand-in for LuaJava's org.keplerproject.luajava.LuaState (JNI over the C Lua 5.1 library, not
 * served by any registry), in the obfuscated member names the code calls, handing on to LuaJ
 * (org.luaj:luaj-jse, Lua 5.2). The C stack is a Java list; index -1 is its top. Lua 5.2 has
 * package.searchers where 5.1 had package.loaders: the state names the same table both ways.
 */
package org.keplerproject.luajava;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

public final class LuaState {
	final Globals globals;
	private ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
		globals = JsePlatform.standardGlobals();
		LuaValue pkg = globals.get("package");
		pkg.set("loaders", pkg.get("searchers"));
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue pop() {
		return stack.remove(stack.size() - 1);
	}

	private LuaValue peek(int index) {
		return stack.get(index < 0 ? stack.size() + index : index - 1);
	}

	/** Runs a JavaFunction on a stack of its own: the function, then the arguments. */
	Varargs call(JavaFunction function, Varargs args) {
		ArrayList<LuaValue> saved = stack;
		stack = new ArrayList<LuaValue>();
		try {
			push(function.function);
			for (int i = 1; i <= args.narg(); i++) {
				push(args.arg(i));
			}
			int n = function.execute();
			LuaValue[] results = new LuaValue[n];
			for (int i = 0; i < n; i++) {
				results[i] = stack.get(stack.size() - n + i);
			}
			return LuaValue.varargsOf(results);
		} catch (LuaException e) {
			throw new LuaError(e.getMessage());
		} finally {
			stack = saved;
		}
	}

	/** openLibs: the standard libraries are opened with the state. */
	public void h() {
	}

	/** getGlobal */
	public void e(String name) {
		push(globals.get(name));
	}

	/** getField(-1, key) */
	public void b(String key) {
		push(peek(-1).get(key));
	}

	/** objLen(-1) */
	public int b() {
		return peek(-1).length();
	}

	/** pushJavaFunction */
	public void a(JavaFunction function) throws LuaException {
		push(function.function);
	}

	/** rawSetI(-2, n) */
	public void a(int n) {
		LuaValue value = pop();
		peek(-1).rawset(n, value);
	}

	/** pop(1) */
	public void g() {
		pop();
	}

	/** pushString */
	public void a(String value) {
		push(value == null ? LuaValue.NIL : LuaValue.valueOf(value));
	}

	public void pushNumber(double value) {
		push(LuaValue.valueOf(value));
	}

	/** concat(2) */
	public void f() {
		LuaValue second = pop();
		LuaValue first = pop();
		push(first.concat(second));
	}

	/** setField(-2, key) */
	public void c(String key) {
		LuaValue value = pop();
		peek(-1).set(key, value);
	}

	/** LdoString: runs the code; 0 when it ran, otherwise 1 with the message pushed. */
	public int d(String code) {
		try {
			globals.load(code).call();
			return 0;
		} catch (LuaError e) {
			push(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return 1;
		}
	}

	/** LloadString: pushes the compiled chunk (0), or the message (1). */
	public int loadString(String code, String chunkName) {
		try {
			push(globals.load(code, chunkName));
			return 0;
		} catch (LuaError e) {
			push(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return 1;
		}
	}

	/** newTable */
	public void c() {
		push(new LuaTable());
	}

	/** setTable(-3) */
	public void d() {
		LuaValue value = pop();
		LuaValue key = pop();
		peek(-1).set(key, value);
	}

	/** pcall(1, 1, 0): 0 with the result pushed, or 2 with the error message pushed. */
	public int e() {
		LuaValue arg = pop();
		LuaValue function = pop();
		try {
			push(function.call(arg));
			return 0;
		} catch (LuaError e) {
			push(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return 2;
		}
	}

	/** toString(-1) */
	public String a() {
		return toString(-1);
	}

	public String toString(int index) {
		LuaValue value = peek(index);
		return value.isstring() ? value.tojstring() : null;
	}
}
