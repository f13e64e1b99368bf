/*
 * Builds one Lua runtime, registers Java callbacks under the Lua names jconvEncoding, jhttppost,
 * jlog, jmd5, jhttpget and jtimestamp, and hooks a module loader for dirPath. It then loads the
 * entry script from nativedecodeFile after Base64 decoding. getInstance creates the single
 * instance on its first call. parse and runRobot then call the script's global parse or robot
 * function with a four-entry table and return its string result. Both are synchronized, so calls
 * on the shared luaState cannot interleave, and both return an empty string when loading failed.
 */
package com.qihoo.xstmcrack.localparse;

import android.content.Context;
import android.util.Base64;

import com.qihoo.xstmcrack.localparse.functions.ConvEncodingFunction;
import com.qihoo.xstmcrack.localparse.functions.HttpGetFunction;
import com.qihoo.xstmcrack.localparse.functions.HttpPostFunction;
import com.qihoo.xstmcrack.localparse.functions.LogFunction;
import com.qihoo.xstmcrack.localparse.functions.Md5Function;
import com.qihoo.xstmcrack.localparse.functions.LuaModuleLoader;
import com.qihoo.xstmcrack.localparse.functions.TimestampFunction;
import com.qihoo.xstmcrack.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaParse {
	private LuaState luaState;
	private static LuaParse instance = null;
	/**
	 * True only when the entry script was obtained and luaState.d returned 0; it stays false if a
	 * LuaException escapes setup.
	 */
	private boolean ready;
	private static Context appContext;

	private static HttpGetFunction httpGetFunction;
	private static ConvEncodingFunction convEncodingFunction;
	private static HttpPostFunction httpPostFunction;
	private static TimestampFunction timestampFunction;
	private static LogFunction logFunction;
	private static Md5Function md5Function;
	private static LuaModuleLoader luaModuleLoader;
	
    private HashMap<Character, Character> charMap = new HashMap<Character, Character>();
    private ArrayList<File> files = new ArrayList<File>();

	private LuaParse(String enterPath, String dirPath, Context context) {
		Logger.debug("LuaParse", "LuaParse", "begin...");
		Logger.debug("LuaParse", "LuaParse", "enterPath = " + enterPath
				+ ", luaPath = " + dirPath + ", context = " + context);
		luaState = LuaStateFactory.newLuaState();
		luaState.h();
		LuaParse.appContext = context;

		Logger.debug("LuaParse", "init", "begin...");
		try {
		    httpGetFunction = new HttpGetFunction(luaState);
            convEncodingFunction = new ConvEncodingFunction(luaState);
            httpPostFunction = new HttpPostFunction(luaState);
            logFunction = new LogFunction(luaState);
            md5Function = new Md5Function(luaState);
            timestampFunction = new TimestampFunction(luaState);

			convEncodingFunction.register("jconvEncoding");
			httpPostFunction.register("jhttppost");
			logFunction.register("jlog");
			md5Function.register("jmd5");
			httpGetFunction.register("jhttpget");
			timestampFunction.register("jtimestamp");

			// Module lookups use dirPath, the same directory that is added to package.path below.
			luaModuleLoader = new LuaModuleLoader(luaState, dirPath);

			// Append the module loader to package.loaders
			luaState.e("package");
			luaState.b("loaders");
			// i is read before the loader is pushed and is used as i + 1 when the loader is
			// stored, so it lands one slot past that value, after the existing entries.
			int i = luaState.b();

			try {
			    // A failure here is only logged; setup still goes on to the store below and then
			    // loads the script.
			    luaState.a(luaModuleLoader);
			} catch (LuaException e) {
				Logger.error("LuaParse", "setLoaderFunc", e);
			}

			luaState.a(i + 1);
			luaState.g();
			// Add the script directory to package.path
			luaState.b("path");

			// With dirPath "/sdcard/lua" the appended text is ";/sdcard/lua/?.lua"; the leading
			// semicolon separates it from the existing entries of the Lua search path.
			String tmpPath = dirPath + "/?.lua";
			luaState.a(";" + tmpPath);
			luaState.f();
			luaState.c("path");
			luaState.g();

            // A null result leaves ready false. Otherwise the bytes are Base64 text, and their
            // decoded form, read with the platform default charset, is handed to luaState.d.
            byte[] encryptBytes = nativedecodeFile(appContext, enterPath);
            String codes = null;
            if (encryptBytes == null) {
                codes = null;
            } else {
                byte[] decode = Base64.decode(encryptBytes,
                        Base64.DEFAULT);
                codes = new String(decode);
            }
            int ret;
			if (codes != null) {
			    ret = luaState.d(codes);
			    Logger.debug("LuaParse", "loadLuaFile", "LdoString ret =" + ret);
				ready = ret == 0;
			} else {
				ready = false;
			}
			Logger.debug("LuaParse", "init", "load file " + ready);
		} catch (LuaException e) {
			Logger.error("LuaParse", "init", e);
		}
		Logger.debug("LuaParse", "init", "end...");

		Logger.debug("LuaParse", "LuaParse", "end...");
	}

	/**
	 * Only the first call's arguments are used. Later calls return the existing instance even if
	 * enterPath, dirPath or context differ, so a failed load is never retried.
	 */
	public static synchronized LuaParse getInstance(String enterPath,
			String dirPath, Context context) {
		Logger.debug("LuaParse", "getInstance", "enterPath = " + enterPath
				+ ", luaPath = " + dirPath + ", context = " + context);
		if (instance == null) {
			instance = new LuaParse(enterPath, dirPath, context);
		}
		return instance;
	}

	/**
	 * Each of the four entries is a key push, a value push and a d call. format is stored under
	 * the key vtype, so scripts read it by that name.
	 */
	private void pushArguments(String site, String url, String quality,
			String format) {
		luaState.c();
		luaState.a("site");
		luaState.a(site);
		luaState.d();

		luaState.a("url");
		luaState.a(url);
		luaState.d();

		luaState.a("quality");
		luaState.a(quality);
		luaState.d();

		luaState.a("vtype");
		luaState.a(format);
		luaState.d();
	}
	
    private native static synchronized byte[] nativedecodeFile(Context context, String fileName);
	public final synchronized String parse(String site, String url, String quality,
			String format) {
		Logger.debug("LuaParse", "parse", "begin.....");
		Logger.debug("LuaParse", "parse", "site = " + site + ", url = " + url
				+ ", quality = " + quality + ", format = " + format);
		String ret = "";
		if (ready) {
			luaState.e("parse");
			pushArguments(site, url, quality, format);
			// The status is only logged; the string read next is returned whatever the status is.
			int status = luaState.e();
			Logger.debug("LuaParse", "parse", "ret " + status);
			ret = luaState.a();
			Logger.debug("LuaParse", "parse", "result " + ret);
			Logger.debug("LuaParse", "parse", "end.....");
		}
		return ret;
	}

	/**
	 * Runs the same sequence as parse, but looks up the script's global robot function instead.
	 */
	public final synchronized String runRobot(String site, String url, String quality,
			String format) {
		Logger.debug("LuaParse", "robot", "begin.....");
		Logger.debug("LuaParse", "robot", "site = " + site + ", url = " + url
				+ ", quality = " + quality + ", type = " + format);
		String ret = "";
		if (ready) {
			luaState.e("robot");
			pushArguments(site, url, quality, format);
			int status = luaState.e();
			Logger.debug("LuaParse", "robot", "robot ret " + status);
			ret = luaState.a();
			Logger.debug("LuaParse", "robot", "robot result " + ret);
			Logger.debug("LuaParse", "robot", "end.....");
		}
		return ret;
	}
}
