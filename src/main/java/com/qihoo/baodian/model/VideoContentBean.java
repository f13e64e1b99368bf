package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data of play/vod: playCode is the URL of the second request, whose result becomes drmBean;
 * statUrls are requested once the video is prepared.
 */
public class VideoContentBean extends JsonModel {

    public String playCode;

    public ArrayList<String> statUrls;

    public DRMVideoBean drmBean;

    public VideoContentBean(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected Object UnKnownType(Class<?> cls, Object result, Object jb) {
        // statUrls is a list of strings, which JsonModel only builds for lists of models.
        if (cls.equals(ArrayList.class) && jb instanceof JSONArray) {
            JSONArray array = (JSONArray) jb;
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        }
        return null;
    }
}
