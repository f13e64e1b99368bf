package com.qihoo.xstmcrack.lualib;

import android.content.Context;

/**
 * The script of one site (script/<site>.lua) that the entry script's parse call requires.
 */
public final class SiteLuaLibManager extends BaseLuaLibManager {
	private final String site;

	public SiteLuaLibManager(Context context, String url, String md5, String site) {
		super(context, url, md5);
		this.site = site;
	}

	@Override
	protected String getFileName() {
		return site + ".lua";
	}
}
