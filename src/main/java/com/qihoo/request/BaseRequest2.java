/*
 * Supplies the shared behaviour of the app's own API requests. URLs use http on a fixed host, with
 * /mandroid/ followed by the subclass's getPath. Params start with the app version code, and every
 * request asks for gzip. A reply is accepted only when its leading 32-character signature matches
 * a hash of the rest. Subclasses add their own params and wrap the verified JSONObject in a model.
 */
package com.qihoo.request;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.account.util.AppInfoUtil;
import com.qihoo.account.util.HashUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequest2 extends ApiTask {

    public abstract String getPath();

    @Override
    public Uri.Builder buildUrl() {

        // For example, a getPath of "user/login" gives the path /mandroid/user/login.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.authority("api.tvapp.example");
        builder.path("/mandroid/" + getPath());
        return builder;
    }

    @Override
    public Object parseResult(String originResult) {

        JSONObject responseObj = null;
        try {
            // 前32位为签名，其后为JSON内容
            if (!TextUtils.isEmpty(originResult)
                    && (originResult != null && originResult.length() >= 32)) {

                String sign = originResult.substring(0, 32);
                originResult = originResult.substring(32);

                // A mismatched signature also yields null, and so does invalid JSON through the
                // catch; callers treat null as failure.
                if (sign.equals(HashUtil.hash(originResult.getBytes()))) {
                    responseObj = new JSONObject(originResult);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getLocalizedMessage();
            e.toString();
        }
        return responseObj;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Builds a new map on each call; it reaches GET and POST requests but not uploads.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    public final Map<String, String> getClientOptions() {
        // Empty, so createHttpClient sets no user agent for these requests.
        Map<String, String> clientOptions = new HashMap<String, String>();
        return clientOptions;
    }

    @Override
    public ArrayList<UploadFile> getFiles() {
        // Returns a new mutable list, so subclasses such as SaveThumbRequest can add to it.
        ArrayList<UploadFile> list = new ArrayList<UploadFile>();
        return list;
    }

    @Override
    public Map<String, String> getParams() {
        // A fresh mutable map on each call, which subclasses extend through super.getParams().
        // versionCode is added only when setContext ran before the task executed.
        Map<String, String> map = new HashMap<String, String>();
        if (null != context) {
            map.put("versionCode", "" + AppInfoUtil.getVersionCode(context));
        }
        return map;
    }
}
