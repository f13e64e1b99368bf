/*
 * Callback a view uses to ask its host for comment input.
 */
package com.qihoo.baodian.widget;

public interface OnInputListener {
    // 评论点击事件 参数videoId 参数category
    void onCommentRequested(String videoId, String category);
}
