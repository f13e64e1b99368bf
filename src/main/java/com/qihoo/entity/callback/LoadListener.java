package com.qihoo.entity.callback;

/**
 * Receives every stored entity of a loader (a List) when loadAll is called with it.
 */
public interface LoadListener {
    void onLoad(Object list);
}
