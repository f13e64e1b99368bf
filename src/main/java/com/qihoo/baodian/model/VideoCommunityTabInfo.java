/*
 * Describes one community tab by title, category, uri and icon strings, built from a JSONObject
 * through the superclass. It is serializable, like VideoCommunityHeaderInfo, which lists it.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoCommunityTabInfo extends JsonModel implements Serializable {

    private static final long serialVersionUID = 7352045751753932628L;

    public String title;

    public String category;

    public String uri;

    public String icon;

    public VideoCommunityTabInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

}
