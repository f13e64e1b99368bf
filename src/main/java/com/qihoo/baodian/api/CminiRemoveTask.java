/*
 * Deletes short-video records in one request: the first argument is sent unchanged as the ids
 * string, and the raw JSON response is returned, or null when no argument is given.
 */
package com.qihoo.baodian.api;

/**
 * 批量删除视频记录
 */
public final class CminiRemoveTask extends ApiTask {

    public CminiRemoveTask() {
        super("cmini/remove");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects == null || objects.length <= 0) {
            return null;
        }
        addParam("ids", (String) objects[0]);
        return requestJson();
    }

}
