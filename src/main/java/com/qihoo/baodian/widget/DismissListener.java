package com.qihoo.baodian.widget;

/**
 * Called when a widget asks its container to close.
 */
public interface DismissListener {
    public void onDismiss();
}
