/*
 * Sends a single phone number, encrypted as loginphone, to user/checkphone by GET and returns an
 * AuthResult from the verified reply, or null.
 */
package com.qihoo.request;

import com.qihoo.m.model.AuthResult;

import java.util.Map;

import org.json.JSONObject;

public final class CheckPhoneRequest extends BaseRequest2 {

    private String phone;

    public CheckPhoneRequest(String phone) {
        super();
        this.phone = phone;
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
        // The phone is encrypted exactly as given; no format check happens here.
        params.put("loginphone", com.qihoo.account.util.DesCipher.encrypt(phone));
        return params;
    }

    @Override
    public String getPath() {
        return "user/checkphone";
    }
}
