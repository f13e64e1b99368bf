/*
 * Sends a report to common/report with the id, category and content from the first three arguments
 * and returns the raw response object; fewer than three arguments skip the request and yield null.
 */
package com.qihoo.baodian.api;

import org.json.JSONObject;

/**
 * 上报信息
 *
 */
public final class CommonReportTask extends ApiTask {
    public CommonReportTask() {
        super("common/report");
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
