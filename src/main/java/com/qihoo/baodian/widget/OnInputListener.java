package com.qihoo.baodian.widget;

/**
 * The host supplies this to start comment input for a video id and a category string.
 */
public interface OnInputListener {
    // 评论点击事件 参数video_id 参数cat
    void onCommentRequested(String video_id, String cat);
}
