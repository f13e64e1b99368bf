/*
 * Fetches the search recommend page; a SearchRecommend is always constructed, even when the fetch
 * returns null.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.SearchRecommend;

import org.json.JSONObject;

/**
 * Get search recommend page.
 *
 */
public final class SearchRecommendTask extends ApiTask {
    public SearchRecommendTask() {
        super("search/recommend");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        JSONObject object = fetchObject();
        return new SearchRecommend(object);
    }
}
