package com.qihoo.xstmcrack.lualib;

import android.content.Context;

/**
 * The robot script (script/robot.lua) that the entry script's robot call requires.
 */
public final class RobotLuaLibManager extends BaseLuaLibManager {

	public RobotLuaLibManager(Context context, String url, String md5) {
		super(context, url, md5);
	}

	@Override
	protected String getFileName() {
		return "robot.lua";
	}
}
