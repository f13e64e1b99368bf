/*
 * Posts a comment through comment/sendmsg with the id, category and content from the first three
 * arguments, each turned into text by string concatenation. It returns the msgid field of the
 * response, or null when there are fewer arguments or no response object.
 */
package com.qihoo.baodian.api;

import org.json.JSONObject;

/**
 * 发表评论
 *
 */
public final class CommentSendTask extends ApiTask {
    public CommentSendTask() {
        super("comment/sendmsg");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects != null && objects.length >= 3) {
            addQueryParam("id", "" + objects[0]);
            addQueryParam("cat", "" + objects[1]);
            addQueryParam("content", "" + objects[2]);

            JSONObject object = fetchObject();
            if (object != null) {
                return object.optString("msgid");
            }
        }
        return null;
    }
}
