/*
 * BaseListController over VideoGroupInfo items, the groups the user has joined. Joining sends
 * CrelationAddTask and leaving sends CircleRelationDeleteTask, and the base class applies the
 * change once the server confirms it. load requests the user's list with UserCircleListTask when
 * online and logged in, and the base onResult stores that reply when it is an AbsListInfos.
 * isJoined looks groups up by id rather than by equals. updateItem also marks each confirmed
 * item's isIn flag.
 */
package com.qihoo.baodian.search;

import android.text.TextUtils;

import com.qihoo.baodian.R;
import com.qihoo.baodian.api.CircleRelationDeleteTask;
import com.qihoo.baodian.api.CircleRelationTask;
import com.qihoo.baodian.api.CrelationAddTask;
import com.qihoo.baodian.api.ModelTask;
import com.qihoo.baodian.api.UserCircleListTask;
import com.qihoo.baodian.model.VideoGroupInfo;
import com.qihoo.util.NetworkUtils;

public class VideoGroupManager extends BaseListController {

	private volatile static VideoGroupManager instance = null;

	public static VideoGroupManager getInstance() {
		if (instance == null) {
			synchronized (VideoGroupManager.class) {
				if (instance == null) {
					instance = new VideoGroupManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The base constructor sets up the list and registers with LoginManager.
	 */
	private VideoGroupManager() {

	}

	@Override
	protected final ModelTask createAddRequest() {
		return new CrelationAddTask();
	}

	@Override
	protected final ModelTask createDeleteRequest() {
		return new CircleRelationDeleteTask();
	}

	/**
	 * Matches on group.id; groupId must be non-null, which isJoined ensures by rejecting empty
	 * ids.
	 */
	private VideoGroupInfo findGroup(String groupId) {
		synchronized (items) {
			if (items.size() > 0) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					VideoGroupInfo group = (VideoGroupInfo) items.get(i);
					if (groupId.equals(group.id)) {
						return group;
					}
				}
			}
		}
		return null;
	}

	public boolean isJoined(String groupId) {
		return !TextUtils.isEmpty(groupId) && findGroup(groupId) != null;
	}

	@Override
	protected final String successMessage(boolean isIn) {
		int resId = isIn ? R.string.video_community_success_message1
				: R.string.video_community_success_message2;
		return context.getString(resId);
	}

	@Override
	protected final void updateItem(boolean isIn, Object item) {
		VideoGroupInfo group = (VideoGroupInfo) item;
		group.isIn = isIn;
		super.updateItem(isIn, group);
	}

	@Override
	protected final Object parseResult(ModelTask task) {
		return (VideoGroupInfo) ((CircleRelationTask) task).getParam();
	}

	/**
	 * True when the reply was for a join rather than a leave.
	 */
	@Override
	protected final boolean isAddRequest(ModelTask task) {
		return task instanceof CrelationAddTask;
	}

	@Override
	protected final void load() {
		// Does nothing when offline or when no user is logged in.
		if (!NetworkUtils.isNetworkAvailable(context)
				|| !LoginManager.getInstance().hasUserInfo())
			return;
		UserCircleListTask task = new UserCircleListTask();
		task.setListener(this);
		task.executeTask("0", "10000");
	}
}
