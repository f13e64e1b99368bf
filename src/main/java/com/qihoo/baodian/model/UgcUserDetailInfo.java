/*
 * Holds a user's name, description, id, avatar image and two counts, all kept as strings. It is
 * built from a JSONObject through the superclass constructor.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import org.json.JSONObject;

public class UgcUserDetailInfo extends JsonModel {
    public String name;
    public String desc;
    public String id;
    public String headImg;
    public String videoCount; //总视频数
    public String playCount; //累计播放量

    public UgcUserDetailInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
}
