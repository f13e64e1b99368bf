/*
 * Runs a general search from a SearchParams first argument, sending its start offset and keyword
 * as start and kw, and wraps the response in SearchResults.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.SearchResults;

import org.json.JSONObject;

/**
 * Search keywords
 *
 */
public final class SearchResultTask extends ApiTask {
    public SearchResultTask() {
        super("search/general");
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        // The instanceof check also rejects a null first element, and any other type yields null.
        if (objects != null && objects[0] instanceof SearchParams) {
            SearchParams params = (SearchParams) objects[0];

            addQueryParam("start", "" + params.start);
            addQueryParam("kw", params.keyword);

            JSONObject object = fetchObject();
            if (object != null) {
                return new SearchResults(object);
            }
        }
        return null;
    }
}
