/*
 * Sets a password for a phone account by POSTing to login/androidaddpassword. The phone and
 * password from UserInfo go through DesCipher.encrypt, and the cookie and crumb of an earlier
 * AuthResult are sent as fquc and crumb together with the captcha. The verified reply comes back
 * as an AuthResult.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;

import java.util.Map;

import org.json.JSONObject;

public final class AddPasswordRequest extends BaseRequest2 {

    private AuthResult authResult;
    private UserInfo userInfo;

    public AddPasswordRequest(UserInfo userInfo, AuthResult authResult) {
        super();
        this.userInfo = userInfo;
        this.authResult = authResult;
        // POST mode puts the encrypted phone and password in the form body instead of the URL.
        setPostMode();
    }

    @Override
    public Object parseResult(String str) {
        // Null when the body is empty, shorter than 32 characters or fails the signature check.
        JSONObject jsonObject = (JSONObject) super.parseResult(str);
        if (jsonObject == null) {
            return null;
        }
        return new AuthResult(jsonObject);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // userInfo and authResult must be non-null by the time the task runs, because their fields
        // are read here on the background thread.
        params.put(
                "loginPhone",
                com.qihoo.account.util.DesCipher.encrypt(userInfo.loginPhone));
        params.put("password",
                com.qihoo.account.util.DesCipher.encrypt(userInfo.password));
        params.put("fquc", authResult.setCookie);
        params.put("crumb", authResult.crumb);
        params.put("captcha", userInfo.captcha);
        return params;
    }

    @Override
    public String getPath() {
        return "login/androidaddpassword";
    }
}
