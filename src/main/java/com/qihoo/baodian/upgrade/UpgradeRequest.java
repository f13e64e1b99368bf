/*
 * Calls the common/upgrade API in the background and turns its signed JSON reply into an
 * UpgradeInfo, built from the data object together with the error field.
 */
package com.qihoo.baodian.upgrade;

import java.util.HashMap;

import org.json.JSONObject;

import com.qihoo.baodian.api.ApiTask;

public final class UpgradeRequest extends ApiTask {
    public UpgradeRequest() {
        super("common/upgrade");
    }

    @Override
    protected final Object doInBackground(Object... args) {
        UpgradeInfo result = null;
        String auto = "";
        HashMap queryParams = null;
        // Expects args[0] to be the auto value as a String and args[1] a HashMap of extra
        // parameters. With fewer than two args, auto is empty and no map is passed on.
        if (args.length >= 2) {
            auto = (String) args[0];
            queryParams = (HashMap) args[1];
        }
        addQueryParams(queryParams);
        addQueryParam("auto", auto);
        JSONObject json = fetchSignedObject();
        new StringBuilder("UpgradeRequest result: ").append(json);
        if (json != null) {
            int error = json.optInt("error");
            JSONObject data = json.optJSONObject("data");
            // Returns null when the reply or its data object is missing, or when the task was
            // cancelled, so an error reply without data gives null.
            if (data != null) {
                if (!isCancelled()) {
                    result = new UpgradeInfo(data, error);
                }
            }
        }
        return result;
    }
}
