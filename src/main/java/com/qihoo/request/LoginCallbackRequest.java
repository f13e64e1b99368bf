/*
 * Builds the login callback request parameters: the site, a fixed client name, the DES-encrypted
 * token and the open id. The JSON reply becomes an AuthResult, or null when the base parser yields
 * none.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;
import com.qihoo.account.util.DesCipher;

import java.util.Map;

import org.json.JSONObject;

public final class LoginCallbackRequest extends BaseRequest2 {
	private String site;
	private String token;
	private String openId;

	public LoginCallbackRequest(String site, String token, String openId) {
		this.site = site;
		this.token = token;
		this.openId = openId;
	}

	@Override
	public Object parseResult(String result) {
		JSONObject object = (JSONObject) super.parseResult(result);
		return object == null ? null : new AuthResult(object);
	}

	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = super.getParams();
		params.put("site", site);
		params.put("client", "android");
		params.put("token", DesCipher.encrypt(token));
		// Concatenation turns a null openId into the text "null" instead of putting a null value
		// in the map.
		params.put("openid", openId + "");

		return params;
	}

	@Override
	public String getPath() {
		return "user/logincallback";
	}
}
