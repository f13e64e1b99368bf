/*
 * A callback with no arguments and no result, invoked through onLoad.
 */
package com.qihoo.baodian.widget;

public interface LoadListener {
    public void onLoad();
}
