/*
 * A DownloadThread built with a null URL and save path, whose execute and cancel do nothing.
 */
package com.qihoo.download;

public final class PlaceholderThread extends DownloadThread {
    public PlaceholderThread() {
        super(null, null);
    }

    @Override
    protected final void execute() {
    }

    @Override
    public final void cancel() {
    }
}
