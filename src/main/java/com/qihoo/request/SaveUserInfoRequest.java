/*
 * Builds the request that saves the user's signature, sending it as specsign together with the
 * session's cookie and crumb, with no field encrypted. The JSON reply becomes an AuthResult, or
 * null when the base parser yields none.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;

import java.util.Map;

import org.json.JSONObject;

public final class SaveUserInfoRequest extends BaseRequest2 {
	private UserInfo account;
	private AuthResult session;

	public SaveUserInfoRequest(UserInfo account, AuthResult session) {
		this.account = account;
		this.session = session;
	}

	@Override
	public Object parseResult(String result) {
		JSONObject object = (JSONObject) super.parseResult(result);
		return object == null ? null : new AuthResult(object);
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = super.getParams();
		params.put("fquc", session.setCookie);
		params.put("crumb", session.crumb);
		params.put("specsign", account.signature);

		return params;
	}

	@Override
	public String getPath() {
		return "user/saveinfo";
	}
}
