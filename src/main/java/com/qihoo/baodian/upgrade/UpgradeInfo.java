/*
 * Holds one upgrade-check answer: the error code passed in, plus fields read from a JSON object
 * under short keys.
 */
package com.qihoo.baodian.upgrade;

import java.io.Serializable;

import org.json.JSONObject;

public final class UpgradeInfo implements Serializable {
    public String channel;
    public int errorCode;
    public int forceUpgrade;
    public int isUpdate;
    public String releaseNotes;
    public long size;
    public String url;
    public String versionName;
    public int versionCode;

    public UpgradeInfo(JSONObject jSONObject, int errorCode) {
        this.errorCode = errorCode;
        // With a null object only errorCode is set. Missing keys take the opt defaults: 0 for
        // numbers and an empty string for text.
        if (jSONObject != null) {
            this.releaseNotes = jSONObject.optString("log");
            this.versionCode = jSONObject.optInt("verCode");
            this.url = jSONObject.optString("url");
            this.forceUpgrade = jSONObject.optInt("force");
            this.versionName = jSONObject.optString("ver");
            this.size = jSONObject.optLong("size");
            this.channel = jSONObject.optString("ch");
            this.isUpdate = jSONObject.optInt("isUpdate");
        }
    }

    /**
     * Only the value 1 counts. A missing isUpdate key reads as 0, which means no upgrade.
     */
    public final boolean isUpgrade() {
        return this.isUpdate == 1;
    }
}
