/*
 * Carries one recommended word, dword, and a list of hot keywords, each flagged NORMAL or MARKED
 * through its mark field. getRecomWord returns the recommended word's title, or an empty string
 * when dword is null, so callers never get null for a missing dword.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchRecommend extends JsonModel {
    public RecommWord dword;
    public ArrayList<HotWord> searchkwrecommend;

    public SearchRecommend(JSONObject jsonObject) {
        super(jsonObject);
    }

    public String getRecomWord() {
        return dword != null ? dword.title : "";
    }

    public static class HotWord extends JsonModel {
        public static final int NORMAL = 0;
        public static final int MARKED = 1;
        public String kw;
        public int mark;

        public HotWord(JSONObject jsonObject) {
            super(jsonObject);
        }
    }

    public static class RecommWord extends JsonModel {
        public String title;
        public int state;

        public RecommWord(JSONObject jsonObject) {
            super(jsonObject);
        }


    }

}
