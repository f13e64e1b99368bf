/*
 * Loads a page of comments for an item given by id and category, starting at the given offset with
 * a fixed page size of ten, and parses the response into a CommentList.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.CommentList;

import org.json.JSONObject;

/**
 * 获取评论列表接口
 */
public final class CommentMsgListTask extends ApiTask {
    public CommentMsgListTask() {
        super("comment/msglist");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects == null || objects.length < 3) {
            return null;
        }
        // Each argument is joined with an empty string, so any type is accepted and a null becomes
        // the text "null".
        addParam("id", objects[0] + "");
        addParam("cat", objects[1] + "");
        addParam("start", objects[2] + "");
        addParam("count", "10");
        Object o = null;
        JSONObject resultJson = requestJson();
        getUrl();
        if (resultJson != null) {
            o = new CommentList(resultJson);
        }
        return o;
    }
}
