/*
 * Holds three counters: follows, circles and videos. clear resets all three to zero, the same
 * values a new no-arg instance starts with.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import org.json.JSONObject;

public class UserCenterNumber extends JsonModel {

    public int followNum;

    public int circleNum;

    public int videoNum;

    public UserCenterNumber() {

    }

    public UserCenterNumber(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void clear(){

        followNum = 0;
        circleNum = 0;
        videoNum = 0;
    }
}
