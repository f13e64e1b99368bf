/*
 * Extends a video record with circle-post data: comments, owning circle, report data, share data,
 * uploader info and two vote flags. addCommentInfo adds a newly written comment locally under the
 * logged-in nickname and raises the inherited commentCount by one.
 */
package com.qihoo.baodian.model;

import com.qihoo.baodian.search.LoginManager;
import com.qihoo.entity.FieldMarker;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoGroupItemInfo extends BaseVideoInfo {

    public ArrayList<CommentList.CommentInfo> comments;
    public VideoGroupInfo circle;  //所属圈子
    public VideoReportData extData;
    public ShareBean share;
    public UploaderInfo userinfo;

    @FieldMarker
    public boolean isVoteUpChecked = false;

    @FieldMarker
    public boolean isVoteDownChecked = false;

    public VideoGroupItemInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * With fewer than three comments the new one is appended. Otherwise it overwrites index 2, so
     * the size stays the same; a list of 3 stays at 3 with the new comment last.
     */
    public void addCommentInfo(String content) {

        CommentList.CommentInfo info = new CommentList.CommentInfo();
        info.nickname = LoginManager.getInstance().getNickname();
        info.content = content;

        if (comments == null) {
            comments = new ArrayList<>();
        }

        if (comments.size() < 3) {
            comments.add(info);
        } else {
            comments.set(2, info);
        }

        // commentCount must hold a decimal integer, because Integer.parseInt throws
        // NumberFormatException otherwise. For example, "7" becomes "8".
        commentCount = String.valueOf(Integer.parseInt(commentCount) + 1);
    }
}
