/*
 * Holds report data in the fields a, c and source. It is built from a JSONObject through the
 * superclass and is serializable.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoReportData extends JsonModel implements Serializable {

    public String a;
    public String c;
    public String source;

    public VideoReportData(JSONObject jsonObject) {
        super(jsonObject);
    }
}
