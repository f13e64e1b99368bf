/*
 * Builds the registration request from a UserInfo, encrypting the login phone and password with
 * DesCipher. The JSON reply becomes an AuthResult, or null when the base parser yields none.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;
import com.qihoo.account.util.DesCipher;

import java.util.Map;

import org.json.JSONObject;

public final class RegisterRequest extends BaseRequest2 {
	private UserInfo account;

	public RegisterRequest(UserInfo account) {
		this.account = account;
	}

	@Override
	public Object parseResult(String result) {
		JSONObject object = (JSONObject) super.parseResult(result);
		return object == null ? null : new AuthResult(object);
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> data = super.getParams();
		data.put("loginphone", DesCipher.encrypt(account.loginPhone));
		data.put("password", DesCipher.encrypt(account.password));
		// Only the captcha is sent without going through DesCipher.
		data.put("captcha", account.captcha);

		return data;
	}

	@Override
	public String getPath() {
		return "user/register";
	}
}
