/*
 * Binds the list base to FollowInfo, so mInfoList holds FollowInfo entries.
 */
package com.qihoo.baodian.model;

import org.json.JSONObject;

public class FollowList extends AbsListInfos<FollowInfo> {

    public FollowList(JSONObject jsonObject) {
        super(jsonObject);
    }
}
