/*
 * Extends the base video item with an author block, share data and report data, all taken from the
 * JSON passed to the base constructor.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeVideoBean extends BaseVideoInfo implements Serializable {

    private static final long serialVersionUID = 586538786657519894L;

    public VideoAuthor wemedia;

    public ShareBean share;

    public VideoReportData extData;

    public HomeVideoBean(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Author summary under wemedia, holding id, name and headImg strings.
     */
    public static class VideoAuthor extends JsonModel implements Serializable {

        public String id;

        public String name;

        public String headImg;

        public VideoAuthor(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
