/*
 * Pages through the replies to one comment from the given start offset, with a fixed count of
 * fifteen, and returns a CommentList, or null when arguments are missing or no JSON comes back.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.CommentList;

import org.json.JSONObject;

/**
 * 回复评论列表接口
 */
public final class ReplyListTask extends ApiTask {
    public ReplyListTask() {
        super("comment/replylist");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects == null || objects.length <= 1) {
            return null;
        }
        addParam("msgid", objects[0] + "");
        addParam("start", objects[1] + "");
        addParam("count", "15");
        JSONObject result = requestJson();
        if (result != null) {
            return new CommentList(result);
        }
        return null;
    }
}
