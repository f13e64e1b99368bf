/*
 * Builds the password change request: both the current and new passwords are encrypted with
 * DesCipher, and the session's cookie is sent as fquc. The JSON reply becomes an AuthResult, or
 * null when the base parser yields none.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;
import com.qihoo.account.util.DesCipher;

import java.util.Map;

import org.json.JSONObject;

public final class ResetPasswordRequest extends BaseRequest2 {
	private UserInfo account;
	private AuthResult session;
	private UserInfo newAccount;

	public ResetPasswordRequest(UserInfo account, UserInfo newAccount,
			AuthResult session) {
		this.account = account;
		this.session = session;
		this.newAccount = newAccount;
	}

	@Override
	public Object parseResult(String result) {
		JSONObject object = (JSONObject) super.parseResult(result);
		return object == null ? null : new AuthResult(object);
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = super.getParams();

		// The new password comes from newAccount and the current one from account, so both
		// UserInfo objects and the session must be non-null when params are built.
		params.put("newpassword", DesCipher.encrypt(newAccount.password));
		params.put("password", DesCipher.encrypt(account.password));
		params.put("fquc", session.setCookie);

		return params;
	}

	@Override
	public String getPath() {
		return "user/resetpasswd";
	}
}
