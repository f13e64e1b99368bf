/*
 * Fetches one page of 20 hot circle items from circle/hot, starting at the offset passed as the
 * first argument, which must be a String.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.VideoGroupItemList;

import org.json.JSONObject;

/**
 * 获取热门列表
 *
 */
public final class CircleHotTask extends ApiTask {
    public CircleHotTask() {
        super("circle/hot");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects != null && objects.length > 0) {
            addQueryParam("start", (String) objects[0]);
            addQueryParam("count", "20");
            JSONObject object = fetchObject();
            if (errorCode == 0 && object != null && !isCancelled()) {
                return new VideoGroupItemList(object);
            } else if (errorCode == 1008) {
                return new VideoGroupItemList();
            }
        }
        return null;
    }
}
