/*
 * Marker type for download-play error listeners; it declares no callbacks.
 */
package com.qihoo.qplayer;

public interface OnDownloadingPlayErrorListener {
}
