/*
 * Submits a log entry to common/log with the id, category and content from the first three
 * arguments and returns the raw response object; fewer than three arguments skip the request and
 * yield null.
 */
package com.qihoo.baodian.api;

import org.json.JSONObject;

/**
 * 提交日志
 *
 */
public final class CommonLogTask extends ApiTask {
    public CommonLogTask() {
        super("common/log");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects != null && objects.length > 2) {
            addQueryParam("id", "" + objects[0]);
            addQueryParam("cat", "" + objects[1]);
            addQueryParam("content", "" + objects[2]);

            return fetchObject();
        }
        return null;
    }
}
