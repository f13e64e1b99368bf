/*
 * Adds a fan count string and a hasFollowed flag, marked with FieldMarker, to the user detail
 * model.
 */
package com.qihoo.baodian.model;

import com.qihoo.entity.FieldMarker;

import org.json.JSONObject;

public class FollowDetailInfo extends UgcUserDetailInfo {

    public String fansCount;

    //标记位
    @FieldMarker
    public boolean hasFollowed;

    public FollowDetailInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
}
