/*
 * Sends a phone, a new password and a captcha to user/retrievepasswd by GET. The phone and
 * password go through DesCipher.encrypt and the captcha is sent as stored. The verified reply
 * becomes an AuthResult, or null.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;

import java.util.Map;

import org.json.JSONObject;

public final class RetrievePasswordRequest extends BaseRequest2 {

    private UserInfo userInfo;

    public RetrievePasswordRequest(UserInfo userInfo) {
        super();
        this.userInfo = userInfo;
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
        params.put(
                "loginphone",
                com.qihoo.account.util.DesCipher.encrypt(userInfo.loginPhone));
        params.put("password",
                com.qihoo.account.util.DesCipher.encrypt(userInfo.password));
        // The captcha is sent in plain form, so userInfo must hold the value the user entered.
        params.put("captcha", userInfo.captcha);
        return params;
    }

    @Override
    public String getPath() {
        return "user/retrievepasswd";
    }
}
