package com.qihoo.entity.callback;

/**
 * Receives every stored entity of a loader (a List) when the listener is set.
 */
public interface LoadListener {
    void onLoad(Object list);
}
