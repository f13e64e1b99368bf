/*
 * Holds one quality option: a key, a value, a status flag and a selection flag. Two options are
 * equal when their keys match. isNormal reports whether status equals STATUS_NORMAL.
 */
package com.qihoo.baodian.model;

import com.qihoo.entity.FieldMarker;
import com.qihoo.json.JsonModel;

import org.json.JSONObject;

public class QualityInfo extends JsonModel {

    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_DISABLE = 0;

    public int status;

    public String key;

    public String value;

    @FieldMarker
    public boolean hasSelected = false;

    /**
     * The no-arg constructor marks the option as normal. The JSON constructor leaves status to the
     * superclass.
     */
    public QualityInfo() {
        status = STATUS_NORMAL;
    }

    public QualityInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof QualityInfo) {
            QualityInfo info = (QualityInfo) o;
            return key.equals(info.key);
        } else {
            return super.equals(o);
        }
    }

    public boolean isNormal() {
        return status == STATUS_NORMAL;
    }
}
