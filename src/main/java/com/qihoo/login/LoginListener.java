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

	void onStateB(AuthResult ret);

	void onStateC(AuthResult ret);

	void onStateD(AuthResult ret);

	void onStateE(AuthResult ret);

	void onStateF(AuthResult ret);

	void onStateG(AuthResult ret);

	void onStateH(AuthResult ret);

	void onStateI(AuthResult ret);

	void onStateJ(AuthResult ret);

	void onStateK(AuthResult ret);

	void onStateL(AuthResult ret);

	void onStateM(AuthResult ret);

	void onStateN(AuthResult ret);
}
