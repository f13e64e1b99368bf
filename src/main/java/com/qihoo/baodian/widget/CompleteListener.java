/*
 * A callback with no arguments and no result, invoked through onComplete.
 */
package com.qihoo.baodian.widget;

public interface CompleteListener {
    public void onComplete();
}
