/*
 * Binds the generic list base to BaseVideoInfo, so mInfoList holds video items.
 */
package com.qihoo.baodian.model;

import org.json.JSONObject;

public class BaseVideoInfoList extends AbsListInfos<BaseVideoInfo> {

    public BaseVideoInfoList(JSONObject jsonObject) {
        super(jsonObject);
    }
}
