/*
 * Resolves a playable stream with two GETs. play/vod returns a VideoContentBean whose playCode is
 * then requested as a URL, and that second response's result object becomes the bean's
 * DRMVideoBean. Null comes back unless both steps succeed.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.DRMVideoBean;
import com.qihoo.baodian.model.VideoContentBean;

import org.json.JSONObject;

/**
 * Task to get video stream address
 *
 */
public final class PlayVodTask extends ApiTask {
    public PlayVodTask() {
        super("play/vod");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        if (objects != null && objects.length >= 3) {
            addQueryParam("id", "" + objects[0]);
            addQueryParam("cat", "" + objects[1]);
            addQueryParam("mediaid", "" + objects[2]);

            JSONObject object = fetchObject();
            if (object != null) {
                return parsePlayResponse(object);
            }
        }
        return null;
    }

    private Object parsePlayResponse(JSONObject object) {
        VideoContentBean bean = new VideoContentBean(object);
        // The task is reused for the second request by pointing it at playCode.
        initUrl(bean.playCode);
        object = null;
        try {
            String text = executeGet();
            object = new JSONObject(text);
            // Only error 0 keeps the result object; a non-zero error, a parse failure or a network
            // exception leaves object null, so the method returns null.
            if (object.optInt("error") == 0) {
                object = object.optJSONObject("result");
            } else {
                object = null;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        if (object != null) {
            try {
                // An exception from the DRMVideoBean constructor also yields null rather than a
                // bean without DRM data.
                bean.drmBean = new DRMVideoBean(object);
                return bean;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return null;
    }
}
