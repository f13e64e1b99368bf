/*
 * Receives the records the store loaded, copies them into a new list on SearchHistory and sorts it
 * with SearchInfo's own ordering; SearchHistory treats index 0 as the most recent.
 */
package com.qihoo.baodian.search;

import com.qihoo.entity.callback.LoadListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SearchHistoryCallback implements LoadListener {
    final SearchHistory searchHistory;

    SearchHistoryCallback(SearchHistory searchhistory) {
        searchHistory = searchhistory;
    }

    @Override
    public final void onLoad(Object obj) {
        List list = (List) obj;
        searchHistory.history = new ArrayList(list);
        Collections.sort(searchHistory.history);
    }
}
