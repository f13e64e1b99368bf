/*
 * Models a followed account built from JSON, where equality depends only on a non-empty id.
 */
package com.qihoo.baodian.model;

import android.text.TextUtils;

import com.qihoo.json.JsonModel;

import org.json.JSONObject;

public class FollowInfo extends JsonModel {

    public String id;

    public String name;

    public String headImg;

    public String desc;

    public String uri;

    public FollowInfo(){}

    public FollowInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj != null && obj instanceof FollowInfo) {
            // Equal only when the other's id is non-empty and equals this id. Two instances with
            // empty or null ids differ unless they are the same object.
            if (!TextUtils.isEmpty(((FollowInfo) obj).id) && ((FollowInfo) obj).id.equals
                    (this.id))
                return true;
        }
        return false;
    }

}
