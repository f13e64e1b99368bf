/*
 * Holds the common fields of a video item, built from a JSONObject passed to JsonModel and
 * serializable as a whole. getDurationStr reads the display duration from the nested lable object,
 * and MyUploadVideoInfo overrides it.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseVideoInfo extends JsonModel implements Serializable {

    private static final long serialVersionUID = 8901430868743324460L;

    public String title;

    public String cover;

    public String vid;

    public String uri;

    public String id;

    public String pubdate;

    public String playNum;

    public String catid;

    public String mediaId;

    public String commentCount;

    public int cat;

    public int flag;

    public String sub_catid;
    public int download;
    public Lable lable;
    public String voteUp;
    public String voteDown;

    public BaseVideoInfo() {

    }

    public BaseVideoInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Returns "00:00" when no lable object came with the item. A lable without content returns
     * null.
     */
    public String getDurationStr() {
        return lable != null ? lable.content : "00:00";
    }

    /**
     * Nested label whose content is already a formatted duration string, as in the sample below.
     * getDurationStr reads only content.
     */
    public static class Lable extends JsonModel implements Serializable {

//        "lable": {"content": "02:56", "type": 0}
        public String content;

        public int type;

        public Lable(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
