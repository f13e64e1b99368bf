/*
 * Fetches the user-center counters with no arguments and wraps the JSON in a UserCenterNumber,
 * returning null if nothing came back or the task was cancelled.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.UserCenterNumber;

import org.json.JSONObject;

/**
 * <p>
 * 获取用户中心计数接口
 */
public final class UserCenterNumTask extends ApiTask {

	public UserCenterNumTask() {
		super("center/num");
	}

	@Override
	protected final Object doInBackground(Object... objects) {

		JSONObject result = requestJson();
		UserCenterNumber info = null;
		if(result != null && !isCancelled()) {
			info = new UserCenterNumber(result);
		}
		return info;
	}
}
