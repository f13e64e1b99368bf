/*
 * Sends a new nickname to user/savenickname by GET, together with the cookie and crumb of an
 * earlier AuthResult. The verified reply comes back as an AuthResult, or null.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;

import java.util.Map;

import org.json.JSONObject;

public final class SaveNicknameRequest extends BaseRequest2 {

    private AuthResult authResult;
    private String nickname;

    public SaveNicknameRequest(String nickname, AuthResult authResult) {
        super();
        this.authResult = authResult;
        this.nickname = nickname;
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
        params.put("fquc", authResult.setCookie);
        params.put("crumb", authResult.crumb);
        // The nickname is sent unencrypted as a query value, percent-encoded by Uri.Builder.
        params.put("nickname", nickname);
        return params;
    }

    @Override
    public String getPath() {
        return "user/savenickname";
    }
}
