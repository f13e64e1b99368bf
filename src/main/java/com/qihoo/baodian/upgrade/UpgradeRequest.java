package com.qihoo.baodian.upgrade;

import java.util.HashMap;

import org.json.JSONObject;

import com.qihoo.baodian.api.ApiTask;

public final class UpgradeRequest extends ApiTask {
    public UpgradeRequest() {
        super("common/upgrade");
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        UpgradeInfo result = null;
        String auto = "";
        HashMap hashMap = null;
        if (objArr.length >= 2) {
            auto = (String) objArr[0];
            hashMap = (HashMap) objArr[1];
        }
        addQueryParams(hashMap);
        addQueryParam("auto", auto);
        JSONObject fetchSignedObject = fetchSignedObject();
        new StringBuilder("UpgradeRequest result: ").append(fetchSignedObject);
        if (fetchSignedObject != null) {
            int optInt = fetchSignedObject.optInt("error");
            JSONObject optJSONObject = fetchSignedObject.optJSONObject("data");
            if (optJSONObject != null) {
                UpgradeInfo upgradeInfo = new UpgradeInfo(optJSONObject, optInt);
                if (!isCancelled()) {
                    result = upgradeInfo;
                }
            }
        }
        return result;
    }
}
