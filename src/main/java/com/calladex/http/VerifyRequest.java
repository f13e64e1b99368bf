/*
 * Fixes the base URL of the verification service and unwraps its JSON reply. The checksum-verified
 * body must hold an object "data" whose "error" is 0, and then that object's string "data" is
 * returned.
 */
package com.calladex.http;

import org.json.JSONObject;

public final class VerifyRequest extends UrlRequest {
    public VerifyRequest() {
        super("http://drm.example/verfity?");
    }

    @Override
    public final String fetchBody() {
        String returnResult = null;
        final String inputResult = super.fetchBody();
        try {
            // Any parse error or missing key ends in the catch below and leaves the result null.
            JSONObject jObj = new JSONObject(inputResult);
            JSONObject jData = jObj.getJSONObject("data");
            int error = jData.getInt("error");
            if (error == 0) {
                returnResult = jData.getString("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnResult;
    }

}
