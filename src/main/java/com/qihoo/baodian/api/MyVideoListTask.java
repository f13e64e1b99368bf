/*
 * Lists the logged-in user's own videos from center/videolist, reusing UgcVideoListTask's fetch
 * flow but taking only a start offset and parsing into MyUploadVideoList.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.MyUploadVideoList;

import org.json.JSONObject;

/**
 * 获取当前登陆用户的短视频列表
 *
 */
public final class MyVideoListTask extends UgcVideoListTask {
    public MyVideoListTask() {
        super("center/videolist");
    }

    @Override
    protected final boolean validateParams(Object... params) {
        // No user id is sent: the first argument is the start offset, and the page size is fixed
        // at 20.
        if (params != null && params.length > 0) {
            addQueryParam("start", (String) params[0]);
            addQueryParam("count", "20");
            return true;
        }
        return false;
    }

    @Override
    protected final Object parseResponse(JSONObject jsonObject) {
        return new MyUploadVideoList(jsonObject);
    }
}
