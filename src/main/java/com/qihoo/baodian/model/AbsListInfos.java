/*
 * Generic base for list responses built from a JSONObject handed to JsonModel. The JsonField
 * annotation maps the "list" key to mInfoList, next to the start and total counters, and
 * subclasses fix the element type.
 */
package com.qihoo.baodian.model;

import com.qihoo.json.JsonField;
import com.qihoo.json.JsonModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AbsListInfos<T> extends JsonModel implements Serializable {

    private static final long serialVersionUID = -9068262975402057250L;

    @JsonField(name = "list")
    public ArrayList<T> mInfoList;

    public int start;

    public int total;

    public AbsListInfos(){}

    public AbsListInfos(JSONObject jsonObject) {
        super(jsonObject);
    }

}
