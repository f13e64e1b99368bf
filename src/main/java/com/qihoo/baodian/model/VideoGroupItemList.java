/*
 * A list of circle posts. The no-arg constructor starts with total 0 and an empty, non-null list,
 * while the JSON constructor leaves both to AbsListInfos.
 */
package com.qihoo.baodian.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoGroupItemList extends AbsListInfos<VideoGroupItemInfo> {

    public VideoGroupItemList() {
        super();
        total = 0;
        mInfoList = new ArrayList<VideoGroupItemInfo>();
    }

    public VideoGroupItemList(JSONObject jsonObject) {
        super(jsonObject);
    }
}
