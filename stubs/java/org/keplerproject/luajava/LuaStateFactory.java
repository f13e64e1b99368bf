/*
 * Stand-in for LuaJava's org.keplerproject.luajava.LuaStateFactory: makes a LuaState backed by
 * LuaJ (org.luaj:luaj-jse).
 */
package org.keplerproject.luajava;

public final class LuaStateFactory {
	public static LuaState newLuaState() {
		return new LuaState();
	}
}
