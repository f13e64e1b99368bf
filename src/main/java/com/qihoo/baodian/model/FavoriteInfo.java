/*
 * Holds a saved video entry with its author fields and creation time, and sorts entries newest
 * first by mCreateTime.
 */
package com.qihoo.baodian.model;

import com.qihoo.entity.FieldMarker;
import com.qihoo.json.JsonModel;

public class FavoriteInfo extends JsonModel implements Comparable<FavoriteInfo> {

    public String mVideoId;

    public int mCat;

    public String mTitle;

    public String mCoverUrl;

    public long mCreateTime;

    public String userId;

    public String userName;

    public String userHeader;

    public String watch;

    public long duration;

    //标记位
    @FieldMarker
    public boolean isChecked;

    public FavoriteInfo(){}

    public FavoriteInfo(String mVideoId, int mCat, String mTitle, String mCoverUrl) {
        this.mCat = mCat;
        this.mVideoId = mVideoId;
        this.mTitle = mTitle;
        this.mCoverUrl = mCoverUrl;
    }

    @Override
    public int compareTo(FavoriteInfo info) {
        // Subtracts this time from the other, so a later time sorts first. Times 200 and 100 give
        // -1 for the 200 entry, placing it earlier. The result is reduced to -1, 0 or 1 instead of
        // being cast to int.
        long temp = info.mCreateTime - mCreateTime;
        return temp > 0 ? 1 : (temp < 0 ? -1 : 0);
    }
}
