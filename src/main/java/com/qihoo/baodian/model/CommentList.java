/*
 * Models a list of comments built from JSON through JsonModel, with start and total counters and a
 * list of CommentInfo entries. Each CommentInfo can carry its own CommentList in chain, so the
 * structure can nest to any depth.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class CommentList extends JsonModel implements Serializable {

    public int start;

    public int total;

    public ArrayList<CommentInfo> list;

    public CommentList(JSONObject jsonObject) {
        super(jsonObject);
    }

    public static class CommentInfo extends JsonModel implements Serializable {

        public String msgid;

        public String content;

        public String uid;

        public String time;

        public long createline;
        public long nowTime;

        public String nickname;

        public int voteDown;
        public int voteUp;

        public CommentList chain;

        public String imageUrl;

        public boolean isVoteCheck;

        /**
         * The no-argument constructor lets a comment be built in code without JSON.
         */
        public CommentInfo() {
        }

        public CommentInfo(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
