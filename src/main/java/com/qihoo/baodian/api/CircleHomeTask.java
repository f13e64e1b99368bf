/*
 * Loads the small-video community header with two requests in sequence on one task: the tab list
 * from circle/home, then the first two nearby circles from circle/nearlist. The result is a
 * VideoCommunityHeaderInfo, or null when no tabs came back.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.VideoCommunityHeaderInfo;
import com.qihoo.baodian.model.VideoCommunityTabInfo;
import com.qihoo.baodian.model.VideoGroupList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取小视频的栏目及圈子列表
 *
 */
public final class CircleHomeTask extends ApiTask {

    public CircleHomeTask() {
        super("");
    }


    @Override
    protected final Object doInBackground(Object... objects) {
        VideoCommunityHeaderInfo headerInfo = new VideoCommunityHeaderInfo();
        // The path is set here rather than in the constructor because this same task switches
        // endpoint for its second request.
        path = "circle/home";
        JSONArray tabArray = fetchArray();
        ArrayList<VideoCommunityTabInfo> tabs = null;
        // A null or empty array, or a cancelled task, leaves tabs null, and that makes the whole
        // task return null.
        if (tabArray != null && tabArray.length() > 0 && !isCancelled()) {
            tabs = new ArrayList<VideoCommunityTabInfo>();
            for (int i = 0; i < tabArray.length(); i++) {
                JSONObject object = tabArray.optJSONObject(i);
                VideoCommunityTabInfo tabInfo = new VideoCommunityTabInfo(object);
                tabs.add(tabInfo);
            }
        }
        // 拿不到栏目信息则认为失败
        headerInfo.mTabList = tabs;
        if (headerInfo.mTabList != null) {
            path = "circle/nearlist";
            // The URL is reinitialised before the switch to circle/nearlist; the query asks for
            // two items starting at offset 0.
            initUrl("");
            addQueryParam("start", "0");
            addQueryParam("count", "2");
            JSONObject object = fetchObject();
            VideoGroupList groupList = null;
            // A failed or cancelled nearby-list request still returns the header, with mGroupList
            // null.
            if (object != null && !isCancelled()) {
                groupList = new VideoGroupList(object);
            }
            headerInfo.mGroupList = groupList;
            return headerInfo;
        }
        return null;
    }
}
