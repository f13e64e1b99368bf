package com.qihoo.login;

import android.content.Context;

import com.qihoo.m.model.AuthResult;
import com.qihoo.request.ApiTask;
import com.qihoo.request.CaptchaRequest;
import com.qihoo.request.GetCaptchaRequest;
import com.qihoo.request.LoginRequest;
import com.qihoo.request.RegisterRequest;
import com.qihoo.request.ResultCallback;
import com.qihoo.request.ResetPasswordRequest;
import com.qihoo.request.RetrievePasswordRequest;
import com.qihoo.request.SaveNicknameRequest;
import com.qihoo.request.SaveThumbRequest;
import com.qihoo.request.SaveUserInfoRequest;

/**
 * Handler type 5: phone sign-in and the account operations. Each reply goes to the listener
 * callback that AuthManager forwards to the screen waiting for it.
 */
public final class HttpLogin extends BaseLogin {

	public HttpLogin(Context context) {
		super(context);
	}

	/** Phone and password sign-in; the result reaches the ResponseListeners. */
	@Override
	public void notifyResult() {
		login(new LoginRequest(profile), 5);
	}

	/** SMS code request (register, retrieve password): FailListener. */
	@Override
	public void requestCaptcha() {
		send(new GetCaptchaRequest(profile), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onCaptchaSent((AuthResult) ret);
			}
		});
	}

	/** Registration: LoadListener. */
	@Override
	public void register() {
		send(new RegisterRequest(profile), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onRegistered((AuthResult) ret);
			}
		});
	}

	/** Code check of the password reset: ProgressListener. */
	@Override
	public void checkCaptcha() {
		send(new CaptchaRequest(profile), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onCaptchaChecked((AuthResult) ret);
			}
		});
	}

	/** New password of the reset: StartListener. */
	@Override
	public void retrievePassword() {
		send(new RetrievePasswordRequest(profile), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onPasswordRetrieved((AuthResult) ret);
			}
		});
	}

	/** Password change, old one in the profile and new one in the new profile: CompleteListener. */
	@Override
	public void changePassword() {
		send(new ResetPasswordRequest(profile, newProfile, result), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onPasswordChanged((AuthResult) ret);
			}
		});
	}

	/** Nickname: TokenListener. */
	@Override
	public void saveNickname() {
		send(new SaveNicknameRequest(profile.nickname, result), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onNicknameSaved((AuthResult) ret);
			}
		});
	}

	/** Signature: ResumeListener. */
	@Override
	public void saveSignature() {
		send(new SaveUserInfoRequest(profile, result), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onSignatureSaved((AuthResult) ret);
			}
		});
	}

	/** Avatar, sent as a multipart upload of the cropped file: PauseListener. */
	@Override
	public void saveThumb() {
		SaveThumbRequest request = new SaveThumbRequest(profile, result);
		request.setUploadMode();
		send(request, new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onThumbSaved((AuthResult) ret);
			}
		});
	}
}
