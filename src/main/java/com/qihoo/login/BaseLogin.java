package com.qihoo.login;

import android.content.Context;

import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;
import com.qihoo.request.ApiTask;
import com.qihoo.request.BaseRequest2;
import com.qihoo.request.LoginCallbackRequest;
import com.qihoo.request.LogoutRequest;
import com.qihoo.request.ResultCallback;
import com.qihoo.request.UserInfoRequest;

/**
 * One login handler per AuthManager call. It holds the profile, the stored token (result) and the
 * listener; the account requests run in the background and report to the listener on the UI
 * thread. The empty operations (retrievePassword, register, ...) are the account operations of
 * the phone handler (HttpLogin), which overrides them.
 */
public class BaseLogin {
	protected Context context;
	protected AuthResult result;
	protected UserInfo profile;
	protected UserInfo newProfile;
	protected LoginListener listener;

	public BaseLogin(Context context) {
		this.context = context;
	}

	public void setProfile(UserInfo profile) {
		this.profile = profile;
	}

	public void setNewProfile(UserInfo newProfile) {
		this.newProfile = newProfile;
	}

	public void setResult(AuthResult result) {
		this.result = result;
	}

	public void setListener(LoginListener listener) {
		this.listener = listener;
	}

	/**
	 * Hands the current result to the listener; handlers that sign in override it to start the
	 * sign-in and call it when they fail.
	 */
	public void notifyResult() {
		listener.onResult(result);
	}

	public void retrievePassword() {
	}

	public void saveNickname() {
	}

	public void changePassword() {
	}

	public void saveThumb() {
	}

	public void saveSignature() {
	}

	public void checkCaptcha() {
	}

	public void register() {
	}

	public void requestCaptcha() {
	}

	/**
	 * Tells the server about the logout; nobody waits for its reply.
	 */
	public void requestLogout() {
		send(new LogoutRequest(result.setCookie), null);
	}

	public void requestProfile() {
		send(new UserInfoRequest(result.setCookie), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onProfile((UserInfo) ret);
			}
		});
	}

	/**
	 * Exchanges a third-party token for a session. The handler type goes into status, which
	 * isLoggedIn and later handler choice read.
	 */
	protected void requestBind(String site, int type, String token, String openId) {
		login(new LoginCallbackRequest(site, token, openId), type);
	}

	final void login(BaseRequest2 request, final int type) {
		send(request, new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				result = (AuthResult) ret;
				if (result != null) {
					result.status = type;
				}
				listener.onResult(result);
			}
		});
	}

	final void send(BaseRequest2 request, ResultCallback callback) {
		request.setContext(context);
		request.setCallback(callback);
		request.execute();
	}
}
