/*
 * Loads a publisher's home data through UgcHomeTask. Its parseResponse override builds a
 * FollowDetailInfo whose hasFollowed flag comes from FollowManager's isFollowed for that id, not
 * from the response.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.FollowDetailInfo;
import com.qihoo.baodian.search.FollowManager;

import org.json.JSONObject;

/**
 * 播主的微媒体主页数据接口
 */
public final class WemediaHomeTask extends UgcHomeTask {
    public WemediaHomeTask() {
        super("wemedia/home");
    }

    @Override
    protected final Object parseResponse(JSONObject resultJson) {
        FollowDetailInfo followDetailInfo = new FollowDetailInfo(resultJson);
        followDetailInfo.hasFollowed = FollowManager.getInstance().isFollowed(followDetailInfo.id);
        return followDetailInfo;
    }
}
