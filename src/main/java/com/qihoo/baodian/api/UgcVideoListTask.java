/*
 * Fetches a UGC user's video list from ugc/videolist in pages of 20. doInBackground is a template:
 * validateParams both checks the arguments and adds the query parameters, and parseResponse turns
 * the response into the model. Subclasses such as MyVideoListTask override these two to change the
 * inputs and the output.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.BaseVideoInfoList;

import org.json.JSONObject;

/**
 * Task to get video list of UGC user
 *
 */
public class UgcVideoListTask extends ApiTask {

    public UgcVideoListTask() {
        this("ugc/videolist");
    }

    public UgcVideoListTask(String name) {
        super(name);
    }

    @Override
    protected Object doInBackground(Object... objects) {
        if (validateParams(objects)) {
            JSONObject object = fetchObject();
            if (object != null && !isCancelled()) {
                return parseResponse(object);
            }
        }
        return null;
    }

    /**
     * Needs at least two String arguments, the user id and then the start offset; returning false
     * skips the request, and doInBackground returns null.
     */
    protected boolean validateParams(Object... objects) {
        if (objects != null && objects.length >= 2) {
            addQueryParam("id", (String) objects[0]);
            addQueryParam("start", (String) objects[1]);
            addQueryParam("count", "20");
            return true;
        }
        return false;
    }

    protected Object parseResponse(JSONObject jsonObject) {
        return new BaseVideoInfoList(jsonObject);
    }
}
