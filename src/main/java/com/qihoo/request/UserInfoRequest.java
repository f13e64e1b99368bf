/*
 * Fetches the profile for a session token from user/info by GET. It runs its own signature check
 * using AppInfoUtil.hash in place of the base parse and hands the verified JSON to the UserInfo
 * constructor, so the callback receives a UserInfo or null.
 */
package com.qihoo.request;

import com.qihoo.m.model.UserInfo;
import com.qihoo.account.util.AppInfoUtil;

import java.util.Map;

import org.json.JSONObject;

public final class UserInfoRequest extends BaseRequest2 {
    private String token;

    public UserInfoRequest(String token) {
        super();
        this.token = token;
    }

    private static UserInfo parseUserInfo(String originResult) {

        JSONObject responseObj;
        UserInfo userInfo = null;
        try {
            // Null or under-32-character input returns null before any substring call.
            if (originResult == null || originResult.length() < 32) {
                return null;
            }
            String sign = originResult.substring(0, 32);
            originResult = originResult.substring(32);

            // Only a matching signature produces a UserInfo; a mismatch or a JSON error returns
            // null.
            if (sign.equals(AppInfoUtil.hash(originResult.getBytes()))) {
                responseObj = new JSONObject(originResult);
                userInfo = new UserInfo(responseObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getLocalizedMessage();
            e.toString();
        }
        return userInfo;
    }

    @Override
    public Object parseResult(String str) {
        return parseUserInfo(str);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("fquc", token);
        // Sends the version code again as ver, next to the base map's versionCode; setContext
        // should run before the task.
        params.put("ver", AppInfoUtil.getVersionCode(context) + "");
        return params;
    }

    @Override
    public String getPath() {
        return "user/info";
    }
}
