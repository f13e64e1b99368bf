/*
 * Sends a session token as fquc to user/logout by GET and returns the verified reply as an
 * AuthResult, or null.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;

import java.util.Map;

import org.json.JSONObject;

public final class LogoutRequest extends BaseRequest2 {

    private String token;

    public LogoutRequest(String token) {
        super();
        this.token = token;
    }

    @Override
    public Object parseResult(String str) {
        JSONObject jsonObject = (JSONObject) super.parseResult(str);
        if (jsonObject == null) {
            return null;
        }
        return new AuthResult(jsonObject);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // The token is sent as given, with no encryption.
        params.put("fquc", token);
        return params;
    }

    @Override
    public String getPath() {
        return "user/logout";
    }
}
