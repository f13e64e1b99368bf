package com.qihoo.xstmcrack;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.xstmcrack.localparse.LuaParse;
import com.qihoo.xstmcrack.lualib.BaseLuaLibManager;
import com.qihoo.xstmcrack.lualib.RobotLuaLibManager;
import com.qihoo.xstmcrack.lualib.SiteLuaLibManager;
import com.qihoo.xstmcrack.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalCrack {

	private Context appContext;

	private String site;
	private String xstmJson;
	private String refUrl;

	private String quality = "normal";
	private String format = "flv";

	private String localUrl;
	private String localMd5;

	private String robotUrl;
	private String robotMd5;

	private String libUrl;
	private String libMd5;
	
	private ArrayList<String> priorities;

	private LuaParse luaParser;
	
	private CrackType crackType; 

	public LocalCrack(Context context, String json, CrackType crackType) {
		if ((TextUtils.isEmpty(json)) || (context == null)) {
			throw new IllegalArgumentException();
		}
		this.xstmJson = json;
		this.appContext = context.getApplicationContext();
		this.crackType = crackType;
	}

	private boolean parseConfig(String json) {
		boolean result = false;
		try {
			JSONObject rootPageXstm = new JSONObject(json);
			this.refUrl = rootPageXstm.optString("ref");
			boolean pass = !TextUtils.isEmpty(this.refUrl);
			if (!pass) {
				Logger.warn("LocalCrack", "initConfig", "parseUrl return false, will return.");
			} else {
				// 解析query format
				JSONObject currQua = rootPageXstm.optJSONObject("currqua");
				if (currQua != null) {
					this.quality = String.valueOf(currQua.keys().next());
				} else {
					this.quality = "normal";
					Logger.warn("LocalCrack", "parseQulity", "xstmJson don't exist currqua key, use default quality. ");
				}
				if (rootPageXstm.optBoolean("isM3U8", false)) {
					this.format = "m3u8";
				} else {
					this.format = "flv";
				}
				// 解析当前平台
				this.site = rootPageXstm.optString("site");
				pass = !TextUtils.isEmpty(this.site);
				if (!pass) {
					Logger.warn("LocalCrack", "initConfig", "parseSite return false, will return.");
				} else {
					Logger.debug("LocalCrack", "parseLP", "parse LP...");
					JSONObject localParse = rootPageXstm.optJSONObject("LP");
					if (localParse == null) {
						Logger.error("LocalCrack", "parseLP", "LP is null, will return.");
						pass = false;
					} else {
						pass = parsePriorities(localParse);
						if (!pass) {
							Logger.error("LocalCrack", "parseLP", "parsePriority fail, will return.");
						} else {
							pass = parseCommonLib(localParse);
							if (!pass) {
								Logger.error("LocalCrack", "parseLP", "parseCommonLib fail, will return.");
							} else {
								pass = parseRobotLib(localParse);
								if (!pass) {
									Logger.error("LocalCrack", "parseLP", "parseRobotLib fail, will return.");
								} else {
									pass = parseLocalLib(localParse);
									if (!pass) {
										Logger.error("LocalCrack", "parseLP", "parseLocalLib fail, will return.");
									}
								}
							}
						}
					}
					if (!pass) {
						Logger.warn("LocalCrack", "initConfig", "parseLP return false, will return.");
					} else {
						result = true;
					}
				}
			}
		} catch (JSONException e) {
			Logger.error("LocalCrack", "localCrack", e);
		}
		return result;
	}

	private boolean parsePriorities(JSONObject localParseConfig) {
		boolean result = false;
		if (localParseConfig == null) {
			Logger.error("LocalCrack", "parsePriority", "localParseConfig is null, will return.");
		} else {
			JSONArray priorityConfig = null;
			if (CrackType.play == this.crackType) {
				Logger.debug("LocalCrack", "parsePriority", "get control from control");
				priorityConfig = localParseConfig.optJSONArray("control");
			} else {
				Logger.debug("LocalCrack", "parsePriority", "get control from dcontrol");
				priorityConfig = localParseConfig.optJSONArray("dcontrol");
			}
			if (priorityConfig != null) {
				Logger.debug("LocalCrack", "parsePriority", "parse priorityConfig");
				this.priorities = new ArrayList<String>(3);
				for (int i = 0; i < priorityConfig.length(); i++) {
					this.priorities.add(priorityConfig.optString(i));
				}
				result = true;
			} else {
				Logger.error("LocalCrack", "parsePriority", "priorityConfig is null");
			}
		}
		return result;
	}

	private boolean parseCommonLib(JSONObject localParseConfig) {
		boolean result = false;
		if (localParseConfig == null) {
			Logger.error("LocalCrack", "parseCommonLib", "localParseConfig is null, will return.");
		} else {
			JSONObject commonLuaLibConfig = localParseConfig.optJSONObject("lib");
			if (commonLuaLibConfig != null) {
				Logger.debug("LocalCrack", "parseCommonLib", "parse lib");
				this.libUrl = commonLuaLibConfig.optString("url");
				this.libMd5 = commonLuaLibConfig.optString("md5");
				result = true;
			} else {
				Logger.error("LocalCrack", "parseCommonLib", "baseLua is null");
			}
		}
		return result;
	}

	private boolean parseRobotLib(JSONObject localParseConfig) {
		boolean result = false;
		if (localParseConfig == null) {
			Logger.error("LocalCrack", "parseRobotLib", "localParseConfig is null, will return.");
		} else {
			JSONObject robotLuaConfig = localParseConfig.optJSONObject("robot");
			if (robotLuaConfig != null) {
				Logger.debug("LocalCrack", "parseRobotLib", "parse robot");
				this.robotUrl = robotLuaConfig.optString("url");
				this.robotMd5 = robotLuaConfig.optString("md5");
				result = true;
			} else {
				Logger.error("LocalCrack", "parseRobotLib", "robotLua is null");
			}
		}
		return result;
	}

	private boolean parseLocalLib(JSONObject localParseConfig) {
		boolean result = false;
		if (localParseConfig == null) {
			Logger.error("LocalCrack", "parseLocalLib", "localParseConfig is null, will return.");
		} else {
			JSONObject siteLuaConfig = localParseConfig.optJSONObject("local");
			if (siteLuaConfig != null) {
				Logger.debug("LocalCrack", "parseLocalLib", "parse local");
				this.localUrl = siteLuaConfig.optString("url");
				this.localMd5 = siteLuaConfig.optString("md5");
				result = true;
			} else {
				Logger.error("LocalCrack", "parseLocalLib", "local is null");
			}
		}
		return result;

	}

	private XstmInfo runParse() {
		XstmInfo result = null;
		Logger.debug("LocalCrack", "parse", "begin.....");
		Logger.debug("LocalCrack", "loadCommonLib", "begin.....");
		BaseLuaLibManager baseLuaLibManager = new BaseLuaLibManager(this.appContext, this.libUrl, this.libMd5);
		boolean baseLibLoad = baseLuaLibManager.loadLib();
		if (!baseLibLoad) {
			Logger.debug("LocalCrack", "loadCommonLib", "Base Lua Lib load fail.");
		}
		Logger.debug("LocalCrack", "loadCommonLib", "end.....");
		if (baseLibLoad) {
			String parseResult = null;
			for (String priority : priorities) {
				boolean break_flag = false;
				if ("robot".equals(priority)) {
					Logger.debug("LocalCrack", "parse", "robot...");
					Logger.debug("LocalCrack", "robotParse", "begin.....");
					Logger.debug("LocalCrack", "loadRobotLib", "begin.....");
					RobotLuaLibManager robotLuaLibManager = new RobotLuaLibManager(this.appContext, this.robotUrl, this.robotMd5);
					boolean robotLibLoad = robotLuaLibManager.loadLib();
					if (!robotLibLoad)
						Logger.debug("LocalCrack", "loadRobotLib", "robot Lua Lib load fail.");
					Logger.debug("LocalCrack", "loadRobotLib", "end.....");
					if (robotLibLoad) {
						if (this.luaParser == null) {
							this.initLuaParser();
						}
						parseResult = this.luaParser.runRobot(this.site, this.refUrl, this.quality, this.format);
						Logger.debug("LocalCrack", "robotParse", "result = " + parseResult);
						if (isValidResult(parseResult)) {
							result = XstmInfo.parse(parseResult);
						} else {
							result = new XstmInfo();
						}
					} else {
						Logger.debug("LocalCrack", "robotParse", "load robotLib fail");
						result = null;
					}
					Logger.debug("LocalCrack", "robotParse", "end.....");
					break_flag = (result != null) && (result.errorCode == 0);
				} else if ("local".equals(priority)) {
					Logger.debug("LocalCrack", "parse", "local...");
					Logger.debug("LocalCrack", "loacalParse", "begin.....");
					Logger.debug("LocalCrack", "loadSiteLib", "begin.....");
					SiteLuaLibManager siteLuaLibManager = new SiteLuaLibManager(this.appContext, this.localUrl, this.localMd5,
							this.site);
					boolean siteLibLoad = siteLuaLibManager.loadLib();
					if (!siteLibLoad)
						Logger.debug("LocalCrack", "loadSiteLib", "site Lua Lib load fail.");
					Logger.debug("LocalCrack", "loadSiteLib", "end.....");
					if (siteLibLoad) {
						if (this.luaParser == null) {
							this.initLuaParser();
						}
						parseResult = this.luaParser.parse(this.site, this.refUrl, this.quality, this.format);
						Logger.debug("LocalCrack", "loacalParse", "result =" + parseResult);
						if (isValidResult(parseResult))
							result = XstmInfo.parse(parseResult);
						else {
							result = new XstmInfo();
						}
					} else {
						Logger.debug("LocalCrack", "loacalParse", "load siteLib fail");
						result = null;
					}
					Logger.debug("LocalCrack", "loacalParse", "end.....");
					break_flag = (result != null) && (result.errorCode == 0);
				} else {
					Logger.debug("LocalCrack", "parse", "xstm...");
					break_flag = true;
					break;
				}
				if (break_flag) {
					break;
				}
			}
			Logger.debug("LocalCrack", "parse", "end.....");
		} else {
			Logger.debug("LocalCrack", "parse", "Lua Lib load fail.");
			result = null;
		}
		return result;
	}

	private static boolean isValidResult(String result) {
		return (!TextUtils.isEmpty(result)) && (!"false".equals(result));
	}

	private void initLuaParser() {
		Logger.debug("LocalCrack", "generateLuaParse", "begin.....");
		String rootPath = this.appContext.getFilesDir().getAbsolutePath();
		this.luaParser = LuaParse.getInstance(rootPath + "/script/android.lua", rootPath + "/script/", this.appContext);
		Logger.debug("LocalCrack", "generateLuaParse", "end.....");
	}

	public XstmInfo crack() {
		Logger.debug("LocalCrack", "localCrack", "begin.....");
		XstmInfo result = new XstmInfo();
		Logger.debug("LocalCrack", "localCrack", "xstm = " + this.xstmJson);
		if (TextUtils.isEmpty(this.xstmJson)) {
			Logger.debug("LocalCrack", "localCrack", "xstm is null, will return.");
		} else {
			try {
				boolean isParseConfigSuc = parseConfig(this.xstmJson);
				if (isParseConfigSuc) {
					result = runParse();
				} else {
					Logger.debug("LocalCrack", "localCrack", "init config param fail, will jump parse!");
				}
			} catch (Exception e) {
				Logger.error("LocalCrack", "localCrack", e);
			}
			Logger.debug("LocalCrack", "localCrack", "end.....");
		}
		return result;
	}
}
