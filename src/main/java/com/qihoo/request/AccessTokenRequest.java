/*
 * Exchanges an OAuth 2.0 authorization code for a session. It POSTs the code and client
 * credentials to a fixed HTTPS token endpoint rather than the shared base host. Once the base
 * signature check accepts the reply, Gson maps it onto a SessionResult.
 */
package com.qihoo.request;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.m.model.SessionResult;

import java.util.Map;

import org.json.JSONObject;

public final class AccessTokenRequest extends BaseRequest2 {
    private String authCode;
    private String clientId;
    private String clientSecret;
    /**
     * Each request instance gets its own Gson, used only to build the SessionResult.
     */
    private Gson gson = new Gson();

    public AccessTokenRequest(String authCode, String clientId,
                              String clientSecret) {
        super();
        this.authCode = authCode;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // POST mode sends the code and client secret in the form body rather than in the URL
        // query.
        setPostMode();
    }

    @Override
    public Uri.Builder buildUrl() {
        // Builds the whole URL here, so the base host and the /mandroid/ prefix do not apply to
        // this request.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority("openapi.360.cn");
        builder.path("/oauth2/access_token");
        return builder;
    }

    @Override
    public Object parseResult(String str) {
        // The base parse returns null for empty, too-short or wrongly signed input, and that null
        // is what reaches the callback.
        JSONObject jsonObject = (JSONObject) super.parseResult(str);
        if (jsonObject == null) {
            return null;
        }
        // Gson fills SessionResult fields whose names match the JSON keys in the string.
        return (SessionResult) gson.fromJson(str, new TypeToken<SessionResult>() {
        }.getType());
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // These are the standard authorization-code grant parameters. They go into the base map,
        // which may already hold versionCode.
        params.put("grant_type", "authorization_code");
        params.put("code", authCode);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("redirect_uri",
                "http://my.videoportal.example/oauthlogin/callback");
        return params;
    }

    @Override
    public String getPath() {
        return "oauth2/access_token";
    }
}
