/*
 * Base for JSON API calls: requestData points the request at the subclass's module path, fetches
 * and parses the signed reply, then unwraps its data.
 */
package com.qihoo.download.remote;

import com.qihoo.xstmcrack.request.UriRequest;

import org.json.JSONObject;

public abstract class ApiRequest extends UriRequest {

    private String module = "";

    public ApiRequest(String module) {
        super(null);
        this.module = module;
    }

    public final JSONObject requestData() {
        setUriParts("http", "android.api.media.example", new StringBuilder().append('/').append(
                module).append('/').toString());
        // Two nested data levels are unwrapped, and null comes back when parsing fails or either
        // level is missing.
        final JSONObject json = parseSignedJson(requestText());
        if (json != null) {
            final JSONObject replyObj = json.optJSONObject("data");
            if (replyObj != null) {
                return replyObj.optJSONObject("data");
            }
        }
        return null;
    }
}
