/*
 * Fetches a UGC user's profile from ugc/home by the id in the first argument.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.UgcUserDetailInfo;

import org.json.JSONObject;

/**
 * 获取 UGC 个人信息
 *
 */
public class UgcHomeTask extends ApiTask {
    public UgcHomeTask() {
        this("ugc/home");
    }

    /**
     * Subclasses pass another endpoint name here and may override parseResponse to build a
     * different model from the same id-based request.
     */
    public UgcHomeTask(String name) {
        super(name);
    }

    @Override
    protected Object doInBackground(Object... objects) {
        if (objects != null && objects.length > 0) {
            addQueryParam("id", "" + objects[0]);

            JSONObject object = fetchObject();
            // Cancellation after the fetch discards the response and returns null.
            if (object != null && !isCancelled()) {
                return parseResponse(object);
            }
        }
        return null;
    }

    protected Object parseResponse(JSONObject jsonObject) {
        return new UgcUserDetailInfo(jsonObject);
    }
}
