package com.qihoo.login;

import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;

/**
 * Set on each handler by AuthManager, which forwards every callback to the listener registered
 * for it.
 */
public interface LoginListener {

	void onProfile(UserInfo profile);

	void onResult(AuthResult ret);

	void onRegistered(AuthResult ret);

	void onStateC(AuthResult ret);

	void onCaptchaSent(AuthResult ret);

	void onPasswordRetrieved(AuthResult ret);

	void onNicknameSaved(AuthResult ret);

	void onStateG(AuthResult ret);

	void onStateH(AuthResult ret);

	void onStateI(AuthResult ret);

	void onThumbSaved(AuthResult ret);

	void onSignatureSaved(AuthResult ret);

	void onPasswordChanged(AuthResult ret);

	void onStateM(AuthResult ret);

	void onCaptchaChecked(AuthResult ret);
}
