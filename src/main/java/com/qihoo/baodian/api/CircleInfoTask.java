/*
 * Fetches one circle's info from circle/info by the id given as the only argument; any other
 * argument count skips the request and returns null.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.VideoGroupInfo;

import org.json.JSONObject;

/**
 * 获取圈子信息
 *
 */
public final class CircleInfoTask extends ApiTask {

    public CircleInfoTask() {
        super("circle/info");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects != null && objects.length == 1) {
            addQueryParam("id", (String) objects[0]);
            JSONObject object = fetchObject();
            if (object != null) {
                return new VideoGroupInfo(object);
            }
        }
        return null;
    }
}
