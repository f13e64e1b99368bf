/*
 * Background request that sends a SoInfo's version and type to the player module and returns the
 * download URL from the reply, or null.
 */
package com.qihoo.download.remote;

import org.json.JSONObject;

public final class PlayerDownloadRequest extends ApiRequest {

    public PlayerDownloadRequest() {
        super("player");
    }

    @Override
    protected Object doInBackground(Object... objects) {
        String result = null;
        final SoInfo info;
        // Only the first argument is read; a null array or a first argument that isn't a SoInfo
        // yields null before any request is sent.
        if (objects == null || !(objects[0] instanceof SoInfo)) {
            return null;
        }

        info = (SoInfo) objects[0];
        addQueryParam("method", "player.download");
        addQueryParam("so_ver", info.version);
        addQueryParam("so_type", info.type);
        final JSONObject data = requestData();
        if (data != null) {
            result = data.optString("url");
        }
        return result;
    }
}
