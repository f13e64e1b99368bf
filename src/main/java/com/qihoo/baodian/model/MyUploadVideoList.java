/*
 * List of upload items that can update one entry's progress or status in place, found by id.
 */
package com.qihoo.baodian.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class MyUploadVideoList extends AbsListInfos<MyUploadVideoInfo> {

    public MyUploadVideoList(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void setProcess(String id, int progress) {
        // No-op when the list is missing or empty.
        if (mInfoList == null || mInfoList.size() <= 0) return;

        for (int i = 0; i < mInfoList.size(); i++) {
            MyUploadVideoInfo info = mInfoList.get(i);
            // Only the first entry whose id equals the given id changes. An empty or null id
            // matches nothing, and an unknown id changes nothing.
            if (!TextUtils.isEmpty(id) && id.equals(info.id)) {
                info.process = progress;
                return;
            }
        }
    }

    /**
     * Same matching as setProcess. status is stored as-is, so it should be one of the
     * MyUploadVideoInfo STATUS_ values.
     */
    public void setStatus(String id, int status) {
        if (mInfoList == null || mInfoList.size() <= 0) return;

        for (int i = 0; i < mInfoList.size(); i++) {
            MyUploadVideoInfo info = mInfoList.get(i);
            if (!TextUtils.isEmpty(id) && id.equals(info.id)) {
                info.status = status;
                return;
            }
        }
    }
}
