/*
 * Callback that the small player control view fires for back, title and completion-back taps.
 */
package com.qihoo.baodian.player;

public interface OnBackListener {
    void onBack();
}
