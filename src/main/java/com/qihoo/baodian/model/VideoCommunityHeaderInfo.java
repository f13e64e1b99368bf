/*
 * Pairs a community header's tab list with its circle list. getVideoGroupInfo returns the circle
 * at a given position, or null.
 */
package com.qihoo.baodian.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoCommunityHeaderInfo implements Serializable {

    private static final long serialVersionUID = -2078663391728104807L;

    public ArrayList<VideoCommunityTabInfo> mTabList;
    public VideoGroupList mGroupList; //圈子列表

    /**
     * Returns null when the group list or its inner list is null, or when pos is past the end. For
     * example, with 3 circles, pos 3 gives null.
     */
    public VideoGroupInfo getVideoGroupInfo(int pos) {
        if (mGroupList != null && mGroupList.mInfoList != null && pos < mGroupList.mInfoList.size()) {
            return mGroupList.mInfoList.get(pos);
        }

        return null;
    }
}
