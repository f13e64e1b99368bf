/*
 * Describes one circle (id, images, text and counts) and whether the user has joined it. After the
 * superclass constructor runs, checkJoinStatus sets isIn by asking VideoGroupManager. Equality
 * depends only on a non-empty id, so two copies of the same circle compare equal whatever their
 * other fields hold.
 */
package com.qihoo.baodian.model;

import android.text.TextUtils;

import com.qihoo.baodian.search.VideoGroupManager;
import com.qihoo.entity.FieldMarker;
import com.qihoo.json.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoGroupInfo extends JsonModel implements Serializable {

    private static final long serialVersionUID = -3817160546551152822L;

    public String id;
    public String headImg;
    public String title;
    public String desc;
    public String videoNum;
    public String memberNum;  //成员数量
    public String banner;

    @FieldMarker
    public boolean isIn;    //是否已加入该圈子

    public VideoGroupInfo(JSONObject jsonObject) {
        super(jsonObject);
        checkJoinStatus();
    }

    @Override
    public boolean equals(Object o) {
        // Two infos with empty or null ids are never equal unless they are the same object. For
        // example, ids "12" and "12" match even when their titles differ.
        return ((this == o) || ((o != null) && (o instanceof VideoGroupInfo)
                && !TextUtils.isEmpty(((VideoGroupInfo) o).id) && ((VideoGroupInfo) o).id.equals(this.id)));

    }

    /**
     * isIn is false when the id is empty or the manager holds no groups. Only otherwise does
     * isJoined decide. The flag is not updated on its own, so call this again after the joined set
     * changes.
     */
    public void checkJoinStatus() {
        if (!TextUtils.isEmpty(id) && VideoGroupManager.getInstance().getCount() > 0) {
            isIn = VideoGroupManager.getInstance().isJoined(id);
        } else {
            isIn = false;
        }
    }
}
