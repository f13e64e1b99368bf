/*
 * Builds the request that changes the login phone. The old phone goes with its captcha, the new
 * phone with the new captcha, and the session supplies the cookie and crumb. The JSON reply
 * becomes an AuthResult, or null when the base parser yields none.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;
import com.qihoo.account.util.DesCipher;

import java.util.Map;

import org.json.JSONObject;

public final class UpdateLoginPhoneRequest extends BaseRequest2 {
	private UserInfo account;
	private AuthResult session;
	private UserInfo newAccount;

	public UpdateLoginPhoneRequest(UserInfo account, UserInfo newaccount,
			AuthResult session) {
		this.account = account;
		this.session = session;
		this.newAccount = newaccount;
	}

	@Override
	public Object parseResult(String result) {
		JSONObject object = (JSONObject) super.parseResult(result);
		return object == null ? null : new AuthResult(object);
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = super.getParams();

		// Only the two phone numbers go through DesCipher; the captchas, cookie and crumb are sent
		// as they are.
		params.put("loginphone", DesCipher.encrypt(account.loginPhone));
		params.put("captcha", account.captcha);
		params.put("newphone", DesCipher.encrypt(newAccount.loginPhone));
		params.put("newcaptcha", newAccount.captcha);
		params.put("fquc", session.setCookie);
		params.put("crumb", session.crumb);

		return params;
	}

	@Override
	public String getPath() {
		return "login/androidupdateloginphone";
	}
}
