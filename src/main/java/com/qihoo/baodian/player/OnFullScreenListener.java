/*
 * Callback that the small player control view fires when its full-screen button is clicked.
 */
package com.qihoo.baodian.player;

public interface OnFullScreenListener {
    void onFullScreenClick();
}
