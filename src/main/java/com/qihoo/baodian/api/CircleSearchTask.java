/*
 * Searches circles by title, paging with start and count; the three string arguments must come in
 * that order, and the result is the parsed VideoGroupList or null.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.VideoGroupList;

import org.json.JSONObject;

/**
 * <p>
 * 圈子名称查询接口
 */
public final class CircleSearchTask extends ApiTask {

	public CircleSearchTask() {
		super("circle/list");
	}

	@Override
	protected final Object doInBackground(Object... objects) {
		// Fewer than three arguments returns null before any request is made.
		if (objects == null || objects.length < 3) {
			return null;
		}
		
		addParam("start", (String)objects[0]);
		addParam("count", (String)objects[1]);
		addParam("title", (String)objects[2]);
		JSONObject jobj = requestJson();
		VideoGroupList list = null;		
			if(jobj != null && !isCancelled()) {
				list = new VideoGroupList(jobj);
			}
		return list;
	}

}
