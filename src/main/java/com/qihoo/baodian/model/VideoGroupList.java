/*
 * A circle list of VideoGroupInfo items, built from a JSONObject by the AbsListInfos superclass.
 */
package com.qihoo.baodian.model;

import org.json.JSONObject;

public class VideoGroupList extends AbsListInfos<VideoGroupInfo> {

    public VideoGroupList(JSONObject jsonObject) {
        super(jsonObject);
    }
}
