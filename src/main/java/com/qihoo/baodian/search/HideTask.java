/*
 * Runnable that hides a PushOverlay; it is posted with a five-second delay and cancelled when the
 * overlay is clicked.
 */
package com.qihoo.baodian.search;

final class HideTask implements Runnable {
    private final PushOverlay overlay;

    HideTask(PushOverlay pushoverlay) {
        overlay = pushoverlay;
    }

    @Override
    public final void run() {
        overlay.hide();
    }
}
