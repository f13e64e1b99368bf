/*
 * Marker interface with no methods; DownloadDispatcher keeps a list of them.
 */
package com.qihoo.download;

public interface DownloadObserver
{
}
