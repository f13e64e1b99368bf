/*
 * Fetches one page of the users being followed, with start and count as string arguments, and
 * parses it into a FollowList; null on too few arguments, no response or cancellation.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.FollowList;

import org.json.JSONObject;

/**
 * 获取我关注的用户列表接口
 */
public final class FollowListTask extends ApiTask {

	public FollowListTask() {
		super("urelation/follows");
	}

	@Override
	protected final Object doInBackground(Object... objects) {
		if (objects == null || objects.length < 2) {
			return null;
		}
		
		addParam("start", (String)objects[0]);
		addParam("count", (String)objects[1]);
		JSONObject jobj = requestJson();
		FollowList list = null;		
			if(jobj != null && !isCancelled()) {
				list = new FollowList(jobj);
			}
		return list;
	}
}
