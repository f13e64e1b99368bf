/*
 * Loads the videos of a mini-video channel by title and action, turning each entry of the
 * response's list array into a HomeVideoBean.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.HomeVideoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微视频频道内列表
 */
public final class MiniChannelListTask extends ApiTask {
    public MiniChannelListTask() {
        super("channel/minilist");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        // Both title and act are required; with fewer than two arguments null is returned and no
        // request is made.
        if (objects == null || objects.length <= 1) {
            return null;
        }
        addParam("title", objects[0] + "");
        addParam("act", objects[1] + "");
        JSONObject result = requestJson();
        ArrayList<HomeVideoBean> videoList = null;
        // The list is parsed only when the base class's errorCode is 0; a missing or empty array
        // leaves the result null.
        if (errorCode == 0 && result != null) {
            JSONArray jsonArray = result.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                videoList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    videoList.add(new HomeVideoBean(jsonArray.optJSONObject(i)));
                }
            }
        }
        // Error 1008 yields an empty list instead of null, so callers can tell it apart from other
        // failures.
        if(errorCode == 1008){
            videoList = new ArrayList<>();
        }
        return videoList;
    }
}
