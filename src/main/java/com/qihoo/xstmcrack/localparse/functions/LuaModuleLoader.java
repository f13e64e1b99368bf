package com.qihoo.xstmcrack.localparse.functions;

import com.qihoo.xstmcrack.util.Logger;

import java.io.File;
import java.io.FileInputStream;

import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * An entry of package.loaders: require(name) finds <dir>/<name>.lua and gets its compiled chunk,
 * or a message telling it is not there.
 */
public final class LuaModuleLoader extends JavaFunction {
	private final String dirPath;

	public LuaModuleLoader(LuaState L, String dirPath) {
		super(L);
		this.dirPath = dirPath;
	}

	@Override
	public int execute() {
		String name = L.toString(2);
		File file = new File(dirPath, name.replace('.', '/') + ".lua");
		if (!file.exists()) {
			L.a("\n\tno file '" + file.getPath() + "'");
			return 1;
		}
		try {
			byte[] code = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < code.length) {
					read += in.read(code, read, code.length - read);
				}
			} finally {
				in.close();
			}
			L.loadString(new String(code, "UTF-8"), name);
		} catch (Exception e) {
			Logger.error("LuaModuleLoader", "execute", e);
			L.a("\n\tcannot read '" + file.getPath() + "'");
		}
		return 1;
	}
}
