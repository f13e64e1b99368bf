package com.qihoo.baodian.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.baodian.loader.SearchInfoLoader;
import com.qihoo.baodian.model.SearchInfo;
import com.qihoo.db.callback.QueryCallback;
import com.qihoo.entity.EntityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The search history keeps its last ten keywords in the entity store, which gives them back. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    private static Map<String, Long> stored() {
        final List<SearchInfo> rows = new ArrayList<SearchInfo>();
        EntityManager.getInstance(SearchInfoLoader.class).loadAll(new QueryCallback() {
            @Override
            public void onQueryResult(Object list) {
                rows.addAll((List<SearchInfo>) list);
            }
        });
        Map<String, Long> result = new TreeMap<String, Long>();
        for (SearchInfo info : rows) {
            result.put(info.mSearchKey, info.mSearchTime);
        }
        return result;
    }

    @Test
    public void addedMovedAndEvictedKeywordsRoundTripThroughTheStore() throws Exception {
        SearchHistory history = SearchHistory.getInstance();
        for (int i = 1; i <= 11; i++) {
            history.addSearch("kw" + i);
            Thread.sleep(2);
        }
        history.addSearch("kw3");

        Map<String, Long> inMemory = new TreeMap<String, Long>();
        for (SearchInfo info : history.history) {
            inMemory.put(info.mSearchKey, info.mSearchTime);
        }
        assertEquals("kw3", history.getKeywords().get(0));
        assertEquals(10, inMemory.size());
        assertFalse(inMemory.containsKey("kw1"));
        assertEquals(inMemory, stored());

        history.clear();
        assertTrue(stored().isEmpty());
    }
}
