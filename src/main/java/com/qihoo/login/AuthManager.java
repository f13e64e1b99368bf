/*
 * Runs account and third-party login operations and keeps the resulting token as JSON in
 * SharedPreferences. Account operations build a fresh BaseLogin through createHandler, give it a
 * profile or stored token through attachListeners, and then start the call. The handler reports
 * back through one anonymous LoginListener. Its methods save successful tokens and forward each
 * result to the matching listener field. All callers share the single instance's listener fields,
 * so calling a setter replaces whatever an earlier caller set. The stored token's status also
 * serves as the handler type in logout and requestProfile.
 */
package com.qihoo.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AuthManager {
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile AuthManager instance = null;
	/**
	 * Shared Gson for token and UserInfo JSON in both directions; each anonymous TypeToken
	 * subclass only captures the target type.
	 */
	Gson gson = new Gson();
	/**
	 * Created lazily by addListener, so it stays null until the first non-null listener is added.
	 */
	List<ResponseListener> listeners;
	List<ShareResultListener> shareListeners;
	/**
	 * Each of these fields holds one callback, read by a single LoginListener method in
	 * attachListeners; for example, tokenListener is read by onNicknameSaved.
	 */
	TokenListener tokenListener;
	CancelListener cancelListener;
	ErrorListener errorListener;
	CompleteListener completeListener;
	DataListener dataListener;
	FailListener failListener;
	StartListener startListener;
	EndListener endListener;
	ProgressListener progressListener;
	SuccessListener successListener;
	PauseListener pauseListener;
	ResumeListener resumeListener;
	LoadListener loadListener;

	public final void setCompleteListener(CompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	public final void setLoadListener(LoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public final void setResumeListener(ResumeListener resumeListener) {
		this.resumeListener = resumeListener;
	}

	public final void setPauseListener(PauseListener pauseListener) {
		this.pauseListener = pauseListener;
	}

	public final void setTokenListener(TokenListener tokenListener) {
		this.tokenListener = tokenListener;
	}

	public final void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public final void setStartListener(StartListener startListener) {
		this.startListener = startListener;
	}

	public final void setDataListener(DataListener l) {
		dataListener = l;
	}

	public final void setFailListener(FailListener l) {
		failListener = l;
	}

	/**
	 * Ignores null and duplicates (judged by equals), so adding the same listener twice still
	 * gives one onResult call per result.
	 */
	public final void addListener(ResponseListener listener) {
		if (listener == null) {
			return;
		}
		if (listeners == null) {
			listeners = new ArrayList<ResponseListener>();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public final void removeListener(ResponseListener listener) {
		if (listener == null || listeners == null) {
			return;
		}
		// Removes the first entry equal to listener; a listener that was never added leaves the
		// list unchanged.
		listeners.remove(listener);
	}

	/**
	 * Must run before the handler's operation starts, because results reach listeners only through
	 * the LoginListener installed here; a null info or token skips the matching setter.
	 */
	private void attachListeners(Context context, BaseLogin handler,
			UserInfo info, AuthResult token) {
		if (info != null) {
			handler.setProfile(info);
		}
		if (token != null) {
			handler.setResult((token));
		}
		// Copied into a final local so that the anonymous listener can capture it.
		final Context appContext = context;
		handler.setListener(new LoginListener() {

			@Override
			public void onProfile(UserInfo profile) {
				// Only a successful profile touches storage, and only when a token is already
				// saved: the token's crumb is replaced with the profile's and the token is written
				// back, so stored crumb a becomes profile crumb b. With no stored token, nothing
				// is written.
				if (profile != null && profile.errorCode == 0) {
					AuthResult ret = loadToken(appContext);
					if (ret != null) {
						ret.crumb = profile.crumb;
						PrefUtils.putPref(
								appContext,
								"key_xiankan_tocken",
								gson.toJson(ret, new TypeToken<AuthResult>() {
								}.getType()));
					}
				}
				// dataListener hears every profile, including null and failed ones.
				if (dataListener != null) {
					dataListener.onUserInfo(profile);
				}
			}

			@Override
			public void onResult(AuthResult ret) {
				// Only errorCode 0 overwrites the stored token (key key_xiankan_tocken in the
				// key_xiankan_user file, the entry loadToken reads); failures are still forwarded
				// below.
				if (ret != null && ret.errorCode == 0) {
					PrefUtils.putPref(
							appContext,
							"key_xiankan_tocken",
							gson.toJson(ret, new TypeToken<AuthResult>() {
							}.getType()));
				}
				if (listeners != null && listeners.size() > 0) {
					// Callbacks run in the order they were added; they must not add or remove
					// listeners here, because changing the ArrayList during the for-each throws
					// ConcurrentModificationException.
					for (ResponseListener callback : listeners) {
						callback.onResult(ret);
					}
				}
			}

			@Override
			public void onRegistered(AuthResult ret) {
				if (loadListener != null) {
					loadListener.onResult(ret);
				}
			}

			@Override
			public void onStateC(AuthResult ret) {
				if (shareListeners != null && shareListeners.size() > 0) {
					for (ShareResultListener callback : shareListeners) {
						callback.onResult(ret);
					}
				}
			}

			@Override
			public void onCaptchaSent(AuthResult ret) {
				if (failListener != null) {
					failListener.onResult(ret);
				}
			}

			@Override
			public void onPasswordRetrieved(AuthResult ret) {
				if (startListener != null) {
					startListener.onResult(ret);
				}
			}

			@Override
			public void onNicknameSaved(AuthResult ret) {
				if (tokenListener != null) {
					tokenListener.onResult(ret);
				}
			}

			@Override
			public void onStateG(AuthResult ret) {
				// Same save rule as onResult; cancelListener is then called whatever the
				// errorCode.
				if (ret != null && ret.errorCode == 0) {
					PrefUtils.putPref(
							appContext,
							"key_xiankan_tocken",
							gson.toJson(ret, new TypeToken<AuthResult>() {
							}.getType()));
				}
				if (cancelListener != null) {
					cancelListener.onResult(ret);
				}
			}

			@Override
			public void onStateH(AuthResult ret) {
				if (errorListener != null) {
					errorListener.onResult(ret);
				}
			}

			@Override
			public void onStateI(AuthResult ret) {
				// Same save rule as onResult; successListener is then called whatever the
				// errorCode.
				if (ret != null && ret.errorCode == 0) {
					PrefUtils.putPref(
							appContext,
							"key_xiankan_tocken",
							gson.toJson(ret, new TypeToken<AuthResult>() {
							}.getType()));
				}
				if (successListener != null) {
					successListener.onResult(ret);
				}

			}

			@Override
			public void onThumbSaved(AuthResult ret) {
				if (pauseListener != null) {
					pauseListener.onResult(ret);
				}
			}

			@Override
			public void onSignatureSaved(AuthResult ret) {
				if (resumeListener != null) {
					resumeListener.onResult(ret);
				}
			}

			@Override
			public void onPasswordChanged(AuthResult ret) {
				if (completeListener != null) {
					completeListener.onResult(ret);
				}
			}

			@Override
			public void onStateM(AuthResult ret) {
				if (endListener != null) {
					endListener.onResult(ret);
				}
				
			}

			@Override
			public void onCaptchaChecked(AuthResult ret) {
				if (progressListener != null) {
					progressListener.onResult(ret);
				}
				
			}
		});
	}

	private AuthManager() {
	}

	/**
	 * Double-checked locking: once the instance exists, the unlocked first check skips the lock,
	 * and the second check stops two threads that both saw null from each creating an instance.
	 */
	public static AuthManager getInstance() {
		if (instance == null) {
			synchronized (AuthManager.class) {
				if (instance == null) {
					instance = new AuthManager();
				}
			}
		}
		return instance;
	}

	/**
	 * All account operations use handler type 5, which createHandler maps to HttpLogin.
	 */
	public final void retrievePassword(Context context, UserInfo profile) {
		BaseLogin handler = createHandler(context, 5);
		attachListeners(context, handler, profile, null);
		handler.retrievePassword();
	}

	public final void register(Context context, UserInfo profile) {
		BaseLogin handler = createHandler(context, 5);
		attachListeners(context, handler, profile, null);
		handler.register();
	}

	public final void checkCaptcha(Context context, UserInfo profile) {
		BaseLogin handler = createHandler(context, 5);
		attachListeners(context, handler, profile, null);
		handler.checkCaptcha();
	}

	/**
	 * The nickname goes into the profile; the stored token goes along and may be null.
	 */
	public final void saveNickname(Context context, String nickname) {
		AuthResult accessToken = loadToken(context);
		BaseLogin handler = createHandler(context, 5);
		UserInfo info = new UserInfo();
		info.nickname = nickname;
		attachListeners(context, handler, info, accessToken);
		handler.saveNickname();
	}

	/**
	 * Both phone and action must be non-empty. Otherwise no handler is created and only failListener
	 * hears of it, with errorCode -1.
	 */
	public final void requestCaptcha(Context context, String phone, String action) {
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(action)) {
			BaseLogin handler = createHandler(context, 5);
			UserInfo info = new UserInfo();
			info.loginPhone = phone;
			info.action = action;
			attachListeners(context, handler, info, null);
			handler.requestCaptcha();

		} else {
			AuthResult result = new AuthResult();
			result.errorCode = -1;
			result.message = "参数不合法";
			if (failListener != null) {
				failListener.onResult(result);
			}
		}

	}

	public final void saveSignature(Context context, String signature) {
		AuthResult accessToken = loadToken(context);
		BaseLogin handler = createHandler(context, 5);
		UserInfo info = new UserInfo();
		info.signature = signature;
		attachListeners(context, handler, info, accessToken);
		handler.saveSignature();

	}

	public final void saveThumb(Context context, String thumbPath) {
		AuthResult accessToken = loadToken(context);
		BaseLogin handler = createHandler(context, 5);
		UserInfo info = new UserInfo();
		info.thumbPath = thumbPath;
		attachListeners(context, handler, info, accessToken);
		handler.saveThumb();

	}

	/**
	 * oldPassword goes into the main profile's password field and newPassword into the new
	 * profile's, which is set before the listener is attached.
	 */
	public final void changePassword(Context context, String oldPassword,
			String newPassword) {
		AuthResult accessToken = loadToken(context);
		BaseLogin handler = createHandler(context, 5);
		UserInfo info = new UserInfo();
		info.password = oldPassword;
		UserInfo newInfo = new UserInfo();
		newInfo.password = newPassword;
		handler.setNewProfile(newInfo);
		attachListeners(context, handler, info, accessToken);
		handler.changePassword();

	}

	public final void loginByPhone(Context context, UserInfo profile) {
		BaseLogin handler = createHandler(context, 5);
		attachListeners(context, handler, profile, null);
		// Unlike the save operations, no stored token is passed, so the handler gets only the
		// profile before notifyResult.
		handler.notifyResult();
	}

	public final void startLogin(Context context, int type) {
		// type must be one that createHandler maps (1, 2, 3, 5 or 6); any other value yields null,
		// which attachListeners then dereferences.
		BaseLogin handler = createHandler(context, type);
		attachListeners(context, handler, null, null);
		handler.notifyResult();
	}

	public final void logout(Context context) {
		// Read before the clear below, because clearing the key_xiankan_user file also removes the
		// stored token; a token must exist, since its status picks the handler.
		AuthResult accessToken = loadToken(context);
		final SharedPreferences prefs = context.getSharedPreferences(
				"key_xiankan_user", Context.MODE_PRIVATE);
		// commit writes synchronously and removes every key in the file, not only the token.
		prefs.edit().clear().commit();
		// The status saved with the token selects the provider; for example, a token stored with
		// status 2 is logged out through WeiboLogin.
		BaseLogin handler = createHandler(context, accessToken.status);
		attachListeners(context, handler, null, accessToken);
		handler.requestLogout();
	}

	public final void requestProfile(Context context) {
		AuthResult accessToken = loadToken(context);
		new StringBuilder("---accessTocken").append(accessToken);
		// With no stored token, dataListener receives null and no request is made.
		if (accessToken == null) {
			if (dataListener != null) {
				dataListener.onUserInfo(null);
			}
		} else {
			new StringBuilder("---accessTocken").append(accessToken.setCookie);
			BaseLogin handler = createHandler(context, accessToken.status);
			attachListeners(context, handler, null, accessToken);
			handler.requestProfile();
		}
	}

	public final String getAccessTokenValue(Context context) {
		AuthResult accessToken = loadToken(context);
		String ret = null;
		// Returns the token's setCookie, or null when no token is stored or setCookie is empty.
		if (accessToken != null && !TextUtils.isEmpty(accessToken.setCookie)) {
			ret = accessToken.setCookie;
		}
		return ret;
	}

	/**
	 * Returns null when the preference is missing or empty; otherwise the saved JSON is parsed
	 * back into an AuthResult.
	 */
	final AuthResult loadToken(Context context) {
		String accessToken = PrefUtils.getPref(context, "key_xiankan_tocken");
		if (TextUtils.isEmpty(accessToken)) {
			return null;
		}
		AuthResult ret = gson.fromJson(accessToken,
				new TypeToken<AuthResult>() {
				}.getType());
		return ret;

	}

	public final boolean isLoggedIn(Context context) {
		AuthResult accessToken = loadToken(context);
		// A stored token whose status is 0 still counts as logged out.
		return accessToken != null && accessToken.status != 0;
	}

	/**
	 * Null maps to an empty string, and parseUserInfo maps null or empty back to null.
	 */
	public final String toJson(UserInfo info) {
		return info == null ? "" : gson.toJson(info,
				new TypeToken<UserInfo>() {
				}.getType());
	}

	public final UserInfo parseUserInfo(String data) {
		return TextUtils.isEmpty(data) ? null : gson.fromJson(data,
				new TypeToken<UserInfo>() {
				}.getType());
	}

	/**
	 * Maps a login type to a handler class; 4 and every unlisted value return null, so callers
	 * must pass a mapped type.
	 */
	private static BaseLogin createHandler(Context context, int type) {
		BaseLogin handler = null;
		switch (type) {
		case 1:
			handler = new QqLogin(context);
			break;
		case 2:
			handler = new WeiboLogin(context);
			break;
		case 3:
			handler = new WeChatSessionHandler(context);
			break;
		case 5:
			handler = new HttpLogin(context);
			break;
		case 6:
			handler = new QihooLogin(context);
			break;
		default:
			break;
		}
		return handler;
	}

}
