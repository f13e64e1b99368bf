/*
 * Holds a user's profile and credentials. Request classes read password, loginPhone, captcha,
 * action and thumbPath from it as input. The JSON constructor fills the profile and VIP fields
 * from the data object of a user/info reply.
 */
package com.qihoo.m.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo extends AuthResult {

	/**
	 * Input only: the JSON constructor never fills it, and the login and password requests pass it
	 * through DesCipher.encrypt before sending.
	 */
	public String password;
	
	public String userId;
	public int vipStatus;
	public int vipLevel;
	
    public String gender; // 性别
    public String birthday; // 生日
    public String zodiac; // 生肖
    public String constellation; // 星座
    public String loginPhone; // 登录手机号
    public String avatarUrl; // 头像的url
    public String nickname; // 昵称
    public String signature; // 个性签名
    public String createLine;
    public String failLine;
    /**
     * Sent as the act parameter by CaptchaRequest and GetCaptchaRequest.
     */
    public String action;
    public String captcha; // 验证码
    public String fromSite;
    public String thumbPath;
    
    public UserInfo() {
    }

    public UserInfo(JSONObject json) {
        super();
        try {
            this.errorCode = json.optInt("error");
            this.message = json.optString("msg");

            // A missing data object throws here, and the catch below then leaves only errorCode
            // and message set.
            JSONObject dataObj = json.getJSONObject("data");
            this.userId = dataObj.optString("uid");
            this.gender = dataObj.optString("gender");
            this.birthday = dataObj.optString("birthday");
            this.zodiac = dataObj.optString("animal");
            this.constellation = dataObj.optString("astro");
            this.loginPhone = dataObj.optString("login_phone");
            this.avatarUrl = dataObj.optString("imageUrl");
            this.nickname = dataObj.optString("nickname");
            this.signature = dataObj.optString("spec_sign");
            this.crumb = dataObj.optString("crumb");
            this.createLine = dataObj.optString("createline");
            // A missing fromsite gives "" here; optString without a default also returns "" for a
            // missing key.
            this.fromSite = dataObj.optString("fromsite", "");

            // vipInfo is optional. When it is present, its createline overwrites the value read
            // from data above; when it is absent, vipStatus and vipLevel stay 0.
            JSONObject vipInfo = dataObj.optJSONObject("vipInfo");
            if (vipInfo != null) {
                this.vipStatus = vipInfo.optInt("vipStatus");
                this.createLine = vipInfo.optString("createline");
                this.failLine = vipInfo.optString("failline");
                this.vipLevel = vipInfo.optInt("level");
            }
        } catch (JSONException e) {

        }

    }

}
