/*
 * Turns a server JSON reply into an error code, a message and session fields (cookie, expiry and
 * crumb) read from its data object. The request classes build it after the response signature has
 * been checked.
 */
package com.qihoo.m.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResult extends BaseResult {

    public int status;
    public String crumb;
    public String setCookie;
    public String expireTime;

    public AuthResult() {
        super();
    }

    public AuthResult(JSONObject json) {
        super();
        try {
            this.errorCode = json.optInt("error");
            this.message = json.optString("msg");

            // getJSONObject throws when data is missing, and the empty catch then leaves errorCode
            // and message set but the session fields null.
            JSONObject dataObj = json.getJSONObject("data");

            if (dataObj != null) {
                this.setCookie = dataObj.optString("setCookie");
                this.expireTime = dataObj.optString("expire_time");
                this.crumb = dataObj.optString("crumb");
            }
        } catch (JSONException e) {

        }

    }
}
