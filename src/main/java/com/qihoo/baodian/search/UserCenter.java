/*
 * Holds the counts shown for the current user and tells one DoneCallback whenever they change. On
 * login it fetches the counts with UserCenterNumTask and replaces them with the reply, and on
 * logout it zeroes them. As a refresh listener of FollowManager and VideoGroupManager, it
 * recomputes the circle and follow counts from those lists' sizes. setVideoNum sets the video
 * count directly.
 */
package com.qihoo.baodian.search;

import android.content.Context;

import com.qihoo.m.model.UserInfo;
import com.qihoo.baodian.api.UserCenterNumTask;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.baodian.model.UserCenterNumber;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;
import com.qihoo.util.NetworkUtils;

public class UserCenter implements EventListener, RefreshListener,
		TaskResultListener {
	private volatile static UserCenter instance = null;
	/**
	 * Only one listener is kept; setListener replaces any earlier one.
	 */
	private DoneCallback listener;
	private UserCenterNumber numbers;

	private UserCenter() {
		FollowManager.getInstance().addRefreshListener(this);
		VideoGroupManager.getInstance().addRefreshListener(this);
		numbers = new UserCenterNumber();
		// Registers for login changes, which arrive in onEvent.
		LoginManager.getInstance().addCallback(this);
	}

	public static UserCenter getInstance() {
		if (instance == null) {
			synchronized (UserCenter.class) {
				if (instance == null) {
					instance = new UserCenter();
				}
			}
		}
		return instance;
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onDone();
		}
	}

	public void setVideoNum(int videoNum) {
		numbers.videoNum = videoNum;
		notifyListener();
	}

	public void setListener(DoneCallback listener) {
		this.listener = listener;
	}

	/**
	 * The whole numbers object is replaced, overwriting counts set earlier by onRefresh or
	 * setVideoNum. Any other reply, such as a failed load, leaves the old numbers in place.
	 */
	@Override
	public void onResult(HttpTask task, Object result) {
		if (task instanceof UserCenterNumTask) {
			if (result != null && result instanceof UserCenterNumber) {
				numbers = (UserCenterNumber) result;
				notifyListener();
			}
		}
	}

	@Override
	public void onEvent(UserInfo userInfo) {
		if (userInfo != null) {
			Context context = BDApplication.getContext();
			// When offline, nothing is fetched and the previous counts stay.
			if (!NetworkUtils.isNetworkAvailable(context))
				return;
			UserCenterNumTask task = new UserCenterNumTask();
			task.setListener(this);
			task.load();
		}else{
			numbers.clear();
			notifyListener();
		}
	}

	public UserCenterNumber getNumbers() {
		return numbers;
	}

	/**
	 * Counts come from the managers' local list sizes; for example, 3 joined groups set circleNum
	 * to 3.
	 */
	@Override
	public void onRefresh() {
		numbers.circleNum = VideoGroupManager.getInstance().getCount();
		numbers.followNum = FollowManager.getInstance().getCount();
		notifyListener();
	}

}
