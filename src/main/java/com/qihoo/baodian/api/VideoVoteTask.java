/*
 * Sends a vote to video/vote with op, id and category from the first three arguments and returns
 * the raw response object, or null when there are fewer arguments.
 */
package com.qihoo.baodian.api;

import org.json.JSONObject;

/**
 * 选择赞或反对
 *
 */
public final class VideoVoteTask extends ApiTask {

    public VideoVoteTask() {
        super("video/vote");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects != null && objects.length > 2) {
            addQueryParam("op", "" + objects[0]);
            addQueryParam("id", "" + objects[1]);
            addQueryParam("cat", "" + objects[2]);
            return fetchObject();
        }
        return null;
    }
}
