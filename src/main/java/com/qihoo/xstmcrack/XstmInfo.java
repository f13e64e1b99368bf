package com.qihoo.xstmcrack;

import com.qihoo.xstmcrack.util.Logger;

import org.json.JSONObject;

/**
 * What a Lua parse gives: the playable JSON the player takes as its source, the vid of a video
 * that needs the DRM path, and an error code (0 = resolved).
 */
public final class XstmInfo {
	public String rawJson;
	public String vid;
	public int errorCode = -1;

	/**
	 * The script's result is a JSON object: "error" (0 = ok), optional "vid", and the playable
	 * source fields (videos, duration, header), kept whole as rawJson.
	 */
	public static XstmInfo parse(String luaResult) {
		XstmInfo info = new XstmInfo();
		try {
			JSONObject json = new JSONObject(luaResult);
			info.errorCode = json.optInt("error", -1);
			info.vid = json.optString("vid");
			if (info.errorCode == 0) {
				info.rawJson = luaResult;
			}
		} catch (Exception e) {
			Logger.error("XstmInfo", "parse", e);
		}
		return info;
	}
}
