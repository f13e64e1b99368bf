/*
 * Serializable tab description built from JSON through JsonModel, holding a title and a
 * mini_category string.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeTabBean extends JsonModel implements Serializable {

    private static final long serialVersionUID = 6159399820363880865L;

    public String title;
    public String mini_category;

    public HomeTabBean(JSONObject jsonObject) {
        super(jsonObject);
    }
}
