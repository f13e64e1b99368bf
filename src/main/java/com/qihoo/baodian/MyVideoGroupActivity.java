/*
 * Lists the user's own video groups through UserCircleListTask, with its own empty state, and
 * drops a group from the list as soon as the user leaves it.
 */
package com.qihoo.baodian;

import com.qihoo.baodian.api.ApiTask;
import com.qihoo.baodian.api.UserCircleListTask;
import com.qihoo.baodian.model.VideoGroupInfo;

import java.util.ArrayList;

/**
 * 我的视频圈页面，与重载的视频圈页面区别：
 * 1.logo显示不一样
 * 2.请求url和参数不一样
 */
@SuppressWarnings("rawtypes")
public class MyVideoGroupActivity extends VideoGroupListActivity {

	@Override
	public final void onResult(boolean isJoined, VideoGroupInfo info, boolean succeeded) {
		// A successful leave (isJoined false) removes that group locally instead of reloading, and
		// shows the empty view once the last one is gone; all other outcomes go to the parent.
		if (succeeded && !isJoined) {
			ArrayList items = adapter.getItems();
			if (items != null && items.size() > 0) {
				items.remove(info);
			}
			adapter.notifyDataSetChanged();
			if (items.size() == 0) {
				showEmptyView();
			}
		} else {
			super.onResult(isJoined, info, succeeded);
		}
	}

	@Override
	protected final int getEmptyImageRes() {
		return R.mipmap.empty_video_community_icon;
	}

	@Override
	protected final int getEmptyTextRes() {
		return R.string.empty_video_community_message;
	}

	@Override
	protected final ApiTask createLoader() {
		return new UserCircleListTask();
	}
}
