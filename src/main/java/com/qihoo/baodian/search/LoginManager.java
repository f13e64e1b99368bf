/*
 * Holds the signed-in user's profile and keeps it in step with AuthManager. When logged in at
 * construction, it restores the cached profile from JsonCache and asks for a fresh one. The reply
 * arrives in onUserInfo, which stores and caches the profile, or clears the login on an error
 * code, then notifies registered EventListeners. A successful login in onResult triggers the same
 * refresh, and network changes retry it while no profile is held. Getters that find no profile
 * start a refresh and return a placeholder.
 */
package com.qihoo.baodian.search;

import android.content.Context;
import android.content.Intent;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.core.NetworkMonitor;
import com.qihoo.login.AuthManager;
import com.qihoo.login.DataListener;
import com.qihoo.login.ResponseListener;
import com.qihoo.m.model.BaseResult;
import com.qihoo.m.model.UserInfo;
import com.qihoo.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 用户数据管理类
 * 包含登录状态等
 * 获取用户信息
 */
public class LoginManager implements DataListener, ResponseListener, Observer {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile LoginManager instance;
    private UserInfo userInfo;
    /**
     * Prevents overlapping refreshes. Set in requestUserInfo and cleared only in onUserInfo.
     */
    private volatile boolean requesting = false;
    List<Object> observers = new ArrayList<Object>();
    private ArrayList<EventListener> callbacks = new ArrayList<EventListener>();
    /**
     * Sent the load message after a successful login and the clear message from clearLogin.
     */
    private MessageHandler loginStateHandler = new MessageHandler(this, (byte) 0);

    private LoginManager() {
        AuthManager.getInstance().addListener(this);
        AuthManager.getInstance().setDataListener(this);
        if (isLoggedIn()) {//用户登录
             // The cached profile gives getters a value before the network reply arrives;
             // requestUserInfo then refreshes it.
             String json = JsonCache.getInstance().readCache("userInfo");
             AuthManager authManager = AuthManager.getInstance();
             AppContext.getContext();
             userInfo = authManager.parseUserInfo(json);
             requestUserInfo();
        }

        // Registered so update can retry the profile request when connectivity returns.
        NetworkMonitor.getInstance().addObserver(this);
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }

        return instance;
    }


    public static String getAccessToken() {
        return AuthManager.getInstance().getAccessTokenValue(AppContext.getContext());
    }

    private void saveUserInfo() {
        if (userInfo != null) {
            AuthManager authManager = AuthManager.getInstance();
            AppContext.getContext();
            String json = authManager.toJson(userInfo);
            JsonCache.getInstance().writeCache("userInfo", json);
        }
    }

    private static boolean isLoggedIn() {
        return AuthManager.getInstance().isLoggedIn(AppContext.getContext());
    }

    private void notifyCallbacks() {
        if (callbacks != null && callbacks.size() > 0) {
            for (int i = 0; i < callbacks.size(); i++) {
                // Passes the current profile, which is null after clearLogin.
                callbacks.get(i).onEvent(userInfo);
            }
        }
    }


    public final void logout(Context context) {
        // Clears the session before opening LoginActivity, so the login screen opens with no
        // session.
        clearLogin(context);
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Opens LoginActivity from the given context, keeping the current login state.
     */
    public final void startLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public final void addCallback(EventListener callback) {
        // Null and duplicate listeners are ignored, so each listener is called once per event.
        if (callbacks != null && callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }


    @Override
    public final void onResult(BaseResult baseResult) {
        // Only an errorCode of 0 counts as success; other results are ignored.
        if (baseResult != null && baseResult.errorCode ==0) {
            MobclickAgent.onEvent(AppContext.getContext(), "manualLoginSuccess");
            MobclickAgent.onEvent(AppContext.getContext(), "loginSuccess");
            loginStateHandler.sendLoadMessage();
            requestUserInfo();
        }
    }

    @Override
    public final void onUserInfo(UserInfo userInfo) {
        new StringBuilder("getUserInfo onResult userInfo: ").append(userInfo).append(", mIsRequesting: ").append(requesting);
        // Cleared first so a reply with null data still allows the next request.
        requesting = false;
        if (userInfo != null) {
            // A non-zero error code in the profile reply ends the session.
            if (userInfo.errorCode !=0) {
                clearLogin(AppContext.getContext());
            } else{
                this.userInfo = userInfo;
                saveUserInfo();
            }
        }
        // Listeners are called even when the reply was null and nothing changed.
        notifyCallbacks();
        if (this.userInfo != null) {
            // Once a profile is held, network changes no longer trigger requests.
            NetworkMonitor.getInstance().deleteObserver(this);
        }
    }

    /**
     * Stored in userInfo.nickname, which getNickname reads back. Does nothing while userInfo is null.
     */
    public final void setNickname(String nickname) {
        if (userInfo != null) {
            userInfo.nickname = nickname;
            saveUserInfo();
            notifyCallbacks();
        }
    }

    public final void requestUserInfo() {
        new StringBuilder("requestUserInfo() isLogin(): ").append(isLoggedIn()).append(", mIsRequesting: ").append(requesting);
        // Sends nothing while logged out or while a request is still pending.
        if (isLoggedIn() && !requesting) {
            requesting = true;
            AuthManager.getInstance().requestProfile(AppContext.getContext());
        }
    }

    public final void clearLogin(Context context) {
        // Does nothing when already logged out, so listeners are not notified twice.
        if (isLoggedIn()) {
            AuthManager.getInstance().logout(context);
            JsonCache.getInstance().removeCache("userInfo");
            userInfo = null;
            notifyCallbacks();
            loginStateHandler.sendClearMessage();
        }
    }

    public final void removeCallback(EventListener cb) {
        if (callbacks != null && cb != null) {
            callbacks.remove(cb);
        }
    }

    /**
     * Stored in userInfo.signature, which getSignature reads back. Does nothing while userInfo is
     * null.
     */
    public final void setSignature(String signature) {
        if (userInfo != null) {
            userInfo.signature = signature;
            saveUserInfo();
            notifyCallbacks();
        }
    }

    public final String getUserId() {
        if (userInfo == null) {
            // Returns "" while the profile is loading; the real id comes only on a later call or
            // through a callback.
            requestUserInfo();
            return "";
        }
        return userInfo.userId;
    }

    public final String getSignature() {
        if (userInfo == null) {
            requestUserInfo();
            return "";
        }
        return userInfo.signature;
    }

    public final String getNickname() {
        if (userInfo == null) {
            requestUserInfo();
            return "";
        }
        return userInfo.nickname;
    }

    public final String getHeadImg() {
        if (userInfo == null) {
            requestUserInfo();
            // Unlike the other getters, returns null rather than "" while no profile is held.
            return null;
        }
        return userInfo.avatarUrl;
    }

    public final UserInfo getUserInfo() {
        return userInfo;
    }

    public final boolean hasUserInfo() {
        // Both conditions must hold: a cached profile left after AuthManager has logged out does
        // not count.
        return userInfo != null && isLoggedIn();
    }

    public final boolean isVerified() {
        // Only a vipStatus of exactly 1 counts as verified; no profile means false.
        return userInfo != null && userInfo.vipStatus==1;
    }


    @Override
    public void update(Observable observable, Object data) {
        boolean isConnected = NetworkUtils.isConnected(AppContext.getContext());
        new StringBuilder("LoginManagerNew isConnected : ").append(isConnected).append(", mAccount: ").append(userInfo);
        // Requests only when online with no profile held; requestUserInfo also skips if a request
        // is pending.
        if (isConnected && userInfo == null) {
            requestUserInfo();
        }
    }
}
