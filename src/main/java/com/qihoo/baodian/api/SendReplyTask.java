/*
 * Posts a reply to a comment. The arguments are item id, category, content, replied message id and
 * target user id, in that order, and the result is the new msgid string or null.
 */
package com.qihoo.baodian.api;

import org.json.JSONObject;

/**
 * 评论回复接口
 */
public final class SendReplyTask extends ApiTask {
    public SendReplyTask() {
        super("comment/sendreply");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects == null || objects.length < 5) {
            return null;
        }
        addParam("id", objects[0] + "");
        addParam("cat", objects[1] + "");
        addParam("content", objects[2] + "");
        addParam("msgid", objects[3] + "");
        addParam("touid", objects[4] + "");
        JSONObject result = requestJson();
        if (result != null) {
            // optString gives an empty string when msgid is absent, so a response without it still
            // returns non-null.
            return result.optString("msgid");
        }
        return null;
    }
}
