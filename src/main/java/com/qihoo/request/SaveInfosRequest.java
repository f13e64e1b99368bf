/*
 * Sends the user's gender to login/androidsaveinfos by GET, together with the cookie and crumb of
 * an earlier AuthResult. The verified reply comes back as an AuthResult, or null.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;

import java.util.Map;

import org.json.JSONObject;

public final class SaveInfosRequest extends BaseRequest2 {

    private UserInfo userInfo;
    private AuthResult authResult;

    public SaveInfosRequest(UserInfo userInfo, AuthResult authResult) {
        super();
        this.userInfo = userInfo;
        this.authResult = authResult;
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
        // authResult should hold the setCookie and crumb of a previous successful reply; they are
        // copied into the map as they are.
        params.put("fquc", authResult.setCookie);
        params.put("crumb", authResult.crumb);
        params.put("gender", userInfo.gender);
        return params;
    }

    @Override
    public String getPath() {
        return "login/androidsaveinfos";
    }
}
