/*
 * Requests one page of nearby circles, with start and count as string arguments, and wraps the
 * JSON response in a VideoGroupList; null on too few arguments, no response or cancellation.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.VideoGroupList;

import org.json.JSONObject;

/**
 * <p>
 * 圈子搜索列表
 */
public final class CircleNearListTask extends ApiTask {

	public CircleNearListTask() {
		super("circle/nearlist");
	}

	@Override
	protected final Object doInBackground(Object... objects) {
		if (objects == null || objects.length < 2) {
			return null;
		}
		
		addParam("start", (String)objects[0]);
		addParam("count", (String)objects[1]);
		JSONObject jobj = requestJson();
		VideoGroupList list = null;		
			if(jobj != null && !isCancelled()) {
				list = new VideoGroupList(jobj);
			}
		return list;
	}

}
