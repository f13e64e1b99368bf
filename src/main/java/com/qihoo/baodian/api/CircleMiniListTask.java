/*
 * Fetches a page of a mini-column list from cmini/list; the first three arguments are the id, the
 * start offset and the count, all Strings.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.VideoGroupItemList;

import org.json.JSONObject;

/**
 * 获取迷你栏的列表
 *
 */
public final class CircleMiniListTask extends ApiTask {
    public CircleMiniListTask() {
        super("cmini/list");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects != null && objects.length >= 3) {
            addQueryParam("id", (String) objects[0]);
            addQueryParam("start", (String) objects[1]);
            addQueryParam("count", (String) objects[2]);

            JSONObject object = fetchObject();
            // Error code 1008 is checked first and gives an empty list even when no object came
            // back; otherwise a list is returned only when an object arrived and the task was not
            // cancelled.
            if (errorCode == 1008) {
                return new VideoGroupItemList();
            } else if (object != null && !isCancelled()) {
                return new VideoGroupItemList(object);
            }
        }
        return null;
    }
}
