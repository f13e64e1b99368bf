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
	public void notifyStateO() {
		send(new GetCaptchaRequest(profile), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onStateD((AuthResult) ret);
			}
		});
	}

	/** Registration: LoadListener. */
	@Override
	public void notifyStateN() {
		send(new RegisterRequest(profile), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onStateB((AuthResult) ret);
			}
		});
	}

	/** Code check of the password reset: ProgressListener. */
	@Override
	public void notifyStateM() {
		send(new CaptchaRequest(profile), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onStateN((AuthResult) ret);
			}
		});
	}

	/** New password of the reset: StartListener. */
	@Override
	public void notifyStateD() {
		send(new RetrievePasswordRequest(profile), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onStateE((AuthResult) ret);
			}
		});
	}

	/** Password change, old one in the profile and new one in the friend profile: CompleteListener. */
	@Override
	public void notifyStateH() {
		send(new ResetPasswordRequest(profile, friendProfile, result), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onStateL((AuthResult) ret);
			}
		});
	}

	/** Nickname: TokenListener. */
	@Override
	public void notifyStateE() {
		send(new SaveNicknameRequest(profile.nickname, result), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onStateF((AuthResult) ret);
			}
		});
	}

	/** Signature: ResumeListener. */
	@Override
	public void notifyStateK() {
		send(new SaveUserInfoRequest(profile, result), new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onStateK((AuthResult) ret);
			}
		});
	}

	/** Avatar, sent as a multipart upload of the cropped file: PauseListener. */
	@Override
	public void notifyStateJ() {
		SaveThumbRequest request = new SaveThumbRequest(profile, result);
		request.setUploadMode();
		send(request, new ResultCallback() {
			@Override
			public void onComplete(ApiTask task, Object ret) {
				listener.onStateJ((AuthResult) ret);
			}
		});
	}
}
