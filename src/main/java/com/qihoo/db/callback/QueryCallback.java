package com.qihoo.db.callback;

/**
 * Receives the result of a loader query (a List of entities).
 */
public interface QueryCallback {
    void onQueryResult(Object list);
}
