/*
 * Stand-in for LuaJava's org.keplerproject.luajava.LuaException (a JNI library no registry
 * serves): the error a Lua state call reports.
 */
package org.keplerproject.luajava;

public class LuaException extends Exception {
}
