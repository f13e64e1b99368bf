/*
 * Extends the base video record with share data, a list of video blocks and two uploader profiles,
 * userinfo and wemedia.
 */
package com.qihoo.baodian.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoDetailBean extends BaseVideoInfo {

    public ShareBean shareData;   //分享数据
    public ArrayList<BaseVideoInfo> blocks;
    public UploaderInfo userinfo;
    public UploaderInfo wemedia;

    public VideoDetailBean() {

    }

    public VideoDetailBean(JSONObject jsonObject) {
        super(jsonObject);
    }
}
