/*
 * Describes a playable video built from JSON and implements IDrmInfo, so a player can ask whether
 * DRM is needed and fetch the data for it. The JSON constructor runs the JsonModel constructor
 * first, then proceed keeps the whole JSON text, stripped of spaces and newlines, as that data
 * when the item has at least one video entry. changeQuality rewrites the _rate query parameter of
 * playUrl and records the chosen quality. UnKnownType builds a string map when the requested class
 * is HashMap.
 */
package com.qihoo.baodian.model;

import com.qihoo.entity.FieldMarker;
import com.qihoo.json.JsonField;
import com.qihoo.json.JsonModel;
import com.qihoo.player.bean.IDrmInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DRMVideoBean extends JsonModel implements IDrmInfo {

    /**
     * needDrm compares drmtype against this value, so any other value, or null, means no DRM.
     */
    private static final String DRM_XIANKAN_TYPE = "xkm";

    /**
     * Query parameter name that changeQuality rewrites in playUrl.
     */
    private static final String RATE_NAME = "_rate";

    public String vid;

    public String site;

    public int duration;

    public String title;

    public String pic;

    /**
     * Set by proceed to the constructor's JSON text with every space and newline removed,
     * including those inside string values, and returned by getData.
     */
    public String xstmData;

    public String drmtype;

    public int usep2p;
    public String stype;
    public String sid;

    public ArrayList<OneVideo> videos;
    /**
     * proceed sets this to a new empty HashMap.
     */
    @FieldMarker
    public Map<String, String> reverseMap;

    /**
     * changeQuality reads and rewrites this URL, so it must be non-null before that call because
     * the matcher needs a string.
     */
    @FieldMarker
    public String playUrl;
    public HashMap<String, String> header;

    @JsonField(name = "quality")
    public ArrayList<QualityInfo> qualityList;

    @JsonField(name = "currqua")
    public QualityInfo currentQuality;

    @JsonField(name = "vrtype")
    public VRType mVRType;//此字段代表 Video 的 VR 类型

    public DRMVideoBean() {
    }

    public DRMVideoBean(JSONObject jsonObject) {
        super(jsonObject);
        // proceed checks videos, so it has to run after the super constructor.
        proceed(jsonObject.toString());
    }

    /**
     * Returns true only when vrtype was present and its key is 1. A missing vrtype gives false.
     */
    public boolean isVR() {
        return mVRType != null && mVRType.key == 1;
    }

    /**
     * Does nothing when videos is null or empty, leaving xstmData and reverseMap as they were.
     * Otherwise it stores s without spaces or newlines and replaces reverseMap with an empty map.
     */
    public void proceed(String s) {
        if (videos == null || videos.size() == 0)
            return;

        xstmData = s.replace(" ", "").replace("\n", "");
        reverseMap = new HashMap<>();
    }

    // 根据画质切换，修改playUrl中_rate字段
    public String changeQuality(QualityInfo info) {
        String replaceRate = RATE_NAME + "=" + info.key;

        Pattern pattern = Pattern.compile(RATE_NAME + "=\\w*");
        Matcher matcher = pattern.matcher(playUrl);

        if (matcher.find())
            playUrl = matcher.replaceAll(replaceRate);
        else
            playUrl = playUrl + "&" + replaceRate;

        // Set only after playUrl changes, so currentQuality matches the URL that is returned.
        currentQuality = info;
        return playUrl;
    }

    @Override
    public boolean needDrm() {
        // Calling equals on the constant means a null drmtype returns false instead of throwing.
        return DRM_XIANKAN_TYPE.equals(drmtype);
    }

    @Override
    public String getVid() {
        return vid;
    }

    @Override
    public String getData() {
        return xstmData;
    }

    @Override
    public String getDrmType() {
        return drmtype;
    }

    @Override
    protected Object UnKnownType(Class<?> cls, Object result, Object jb) {
        // Handles only a HashMap target with a JSONObject source. Each key maps to optString of
        // its value, so numbers and nested objects become strings. Every other case returns null.
        if (cls.equals(HashMap.class) && jb instanceof JSONObject) {
            JSONObject jo = (JSONObject) jb;
            //noinspection unchecked
            Iterator<String> it = jo.keys();
            HashMap<String, String> map = new HashMap<>();

            while (it.hasNext()) {
                String key = it.next();
                map.put(key, jo.optString(key));
            }

            return map;
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints "null" for videos when it is unset. The replace also breaks lines
        // at ", " inside values.
        return ("DRMVideoBean{" +
                "vid='" + vid + '\'' +
                ", site='" + site + '\'' +
                ", duration=" + duration +
                ", title='" + title + '\'' +
                ", pic='" + pic + '\'' +
                ", xstmData='" + xstmData + '\'' +
                ", drmtype='" + drmtype + '\'' +
                ", usep2p=" + usep2p +
                ", stype='" + stype + '\'' +
                ", sid='" + sid + '\'' +
                ", videos=" + videos +
                ", reverseMap=" + reverseMap +
                ", qualityList=" + qualityList +
                ", currentQuality='" + currentQuality + '\'' +
                '}').replace(", ", ",\n").replace("}", "}\n");
    }

    /**
     * Entry of the videos list holding a duration and a URL. proceed only checks that at least one
     * entry exists.
     */
    public static class OneVideo extends JsonModel {
        public int duration;
        public String url;

        public OneVideo() {
        }

        public OneVideo(JSONObject jsonObject) {
            super(jsonObject);
        }

        @Override
        public String toString() {
            return "OneVideo{" +
                    "duration=" + duration +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * Built from the vrtype object. isVR reads only key.
     */
    public static class VRType extends JsonModel {

        public int key;

        public String value;

        public VRType(JSONObject jsonObject) {
            super(jsonObject);
        }
    }
}
