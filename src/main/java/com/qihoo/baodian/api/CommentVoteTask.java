/*
 * Upvotes one comment by sending op=up with the message id from the first argument; the response
 * is not read, and the task always returns null.
 */
package com.qihoo.baodian.api;

/**
 * 评论点赞接口
 */
public final class CommentVoteTask extends ApiTask {
    public CommentVoteTask() {
        super("comment/vote");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects == null || objects.length <= 0) {
            return null;
        }
        addParam("op", "up");
        addParam("msgid", objects[0] + "");
        requestJson();// 对结果不做处理
        return null;// 返回也不需要
    }
}
