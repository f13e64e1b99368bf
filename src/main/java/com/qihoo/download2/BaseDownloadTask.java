/*
 * Base state for a download2 task: status, sizes, speed, save path, URLs and a DownloadCallback.
 * Thread success and failure become onTaskStatusChanged on that callback, and progress becomes
 * onTaskDownloadSizeChanged. Status 10 is idle, 20 downloading and 30 stopped, as resetStatus,
 * setDownloading, setStopped, isIdle and isDownloading use them.
 */
package com.qihoo.download2;

import java.util.List;

public abstract class BaseDownloadTask implements ThreadListener {
    protected int speed;
    protected int errorCode = 6;
    protected long totalSize;
    protected long finishedSize;
    protected int status = 10;
    protected String savePath;
    protected String userAgent;
    protected List<String> urls;
    protected int urlCount;
    protected Stoppable downloadConfig;
    protected DownloadCallback listener;

    public final void resetStatus() {
        status = 10;
    }

    /**
     * Success and failure only notify and leave status and errorCode unchanged, so a caller using
     * this path must set them first.
     */
    @Override
    public void onThreadSuccess(DownloadThread downloadThread) {
        notifyStatusChanged();
    }

    @Override
    public void onThreadFail(DownloadThread downloadThread, int errorCode) {
        notifyStatusChanged();
    }

    @Override
    public void onThreadProgress(DownloadThread downloadThread, long deltaSize) {
        notifyProgress();
    }

    public final void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    /**
     * Not final: MultiUrlDownloadTask overrides it to also launch its threads.
     */
    public void setDownloading() {
        status = 20;
    }

    public void setStopped() {
        status = 30;
    }

    public final int getStatus() {
        return status;
    }

    public final boolean isDownloading() {
        return status == 20;
    }

    public final boolean isIdle() {
        return status == 10;
    }

    public final String getSavePath() {
        return savePath;
    }

    /**
     * Forwards to listener.onTaskStatusChanged; the other notify methods likewise call
     * onTaskDownloadSizeChanged and onTaskSpeedChanged.
     */
    protected final void notifyStatusChanged() {
        // Each notify method does nothing while no listener is set.
        if (listener != null) {
            listener.onTaskStatusChanged(this);
        }
    }

    protected final void notifyProgress() {
        if (listener != null) {
            listener.onTaskDownloadSizeChanged(this);
        }
    }

    protected final void notifySpeedChanged() {
        if (listener != null) {
            listener.onTaskSpeedChanged(this);
        }
    }
}
