/*
 * Holds an uploader's id, avatar, name, description and three counts, all kept as strings. It can
 * be created empty, or from a JSONObject through the superclass, and is serializable.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

public class UploaderInfo extends JsonModel implements Serializable {

    public String id;
    public String headImg;
    public String name;
    public String desc;
    public String videoCount;  //总视频数
    public String playCount;   //累计播放量
    public String fansCount;   //粉丝数

    public UploaderInfo() {
    }

    public UploaderInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
}
