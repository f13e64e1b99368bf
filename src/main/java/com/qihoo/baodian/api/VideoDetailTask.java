/*
 * Fetches a video's detail from video/detail by the id and category in the first two arguments. It
 * returns a VideoDetailBean unless the response is missing or the task was cancelled.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.VideoDetailBean;

import org.json.JSONObject;

/**
 * 获取视频详情
 *
 */
public final class VideoDetailTask extends ApiTask {

    public VideoDetailTask() {
        super("video/detail");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects != null && objects.length >= 2) {
            addQueryParam("id", "" + objects[0]);
            addQueryParam("cat", "" + objects[1]);
            JSONObject object = fetchObject();
            if (object != null && !isCancelled()) {
                return new VideoDetailBean(object);
            }
        }
        return null;
    }
}
