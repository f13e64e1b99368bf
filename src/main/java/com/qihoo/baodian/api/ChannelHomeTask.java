/*
 * Fetches the channel list from channel/home and turns each element of the returned JSON array
 * into a HomeTabBean, producing an ArrayList of them.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.HomeTabBean;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 获取同步频道列表
 */
public final class ChannelHomeTask extends ApiTask {

    public ChannelHomeTask() {
        super("channel/home");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        JSONArray jsonArray = requestJsonArray();
        Object o = null;

        // Yields null rather than an empty list when the array is missing or empty, or when the
        // task was cancelled after the request.
        if (jsonArray != null && jsonArray.length() > 0 && !isCancelled()) {
            ArrayList<HomeTabBean> arrayList = new ArrayList<HomeTabBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(new HomeTabBean(jsonArray.optJSONObject(i)));
            }
            o = arrayList;
        }
        return o;
    }
}
