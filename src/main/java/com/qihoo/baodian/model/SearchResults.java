/*
 * Holds one search response: the total and start counts, the keyword kw and a list of videos. It
 * is built from a JSONObject through the superclass constructor.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchResults extends JsonModel {
    public int total;
    public int start;
    public String kw;
    public ArrayList<BaseVideoInfo> list;

    public SearchResults(JSONObject jsonObject) {
        super(jsonObject);
    }

}
