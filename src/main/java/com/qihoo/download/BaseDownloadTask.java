/*
 * Holds a download task's shared state: URLs, save path, byte counts, speed, error code and an int
 * status. Subclasses move the status through startDownload, stopDownload and deleteDownload. They
 * report to the TaskCallback given to setStatusListener through the protected notify methods. The
 * thread success, failure and progress callbacks default to a plain status or progress
 * notification, and DownloadTask overrides them.
 */
package com.qihoo.download;

import java.util.List;

public abstract class BaseDownloadTask implements DownloadThreadListener
{
    protected List<String> urls;
    
    protected String savePath;
    
    protected int threadCount;
    
    /**
     * totalSize and finishedSize are byte counts read through the getters; DownloadTask refreshes
     * finishedSize at most once every 200 ms.
     */
    protected long totalSize;
    
    protected long finishedSize;
    
    protected int speed;
    
    /** 错误码 */
    protected int errorCode = 6;
    
    /** 下载策略检查器，返回 false 时停止下载 */
    protected ResponseInfo networkPolicy;
    
    /** 任务状态 */
    private int status = 10;
    
    protected String fileKey;
    
    /** 任务状态变化监听器 */
    protected TaskCallback statusListener;
    
    protected String cacheDir;

    /**
     * Values in use are 10 idle, 20 downloading, 30 stopped, 50 failed (set by DownloadTask), 60
     * finished and 70 deleted; isIdle, isDownloading and isFinished test 10, 20 and 60.
     */
    public final void setStatus(int downloadStatus) {
        status = downloadStatus;
    }

    @Override
    public void onThreadSuccess(DownloadThread downloadThread) {
        notifyStatusChanged();
    }

    @Override
    public void onThreadFail(DownloadThread downloadThread, int errorCode) {
        notifyStatusChanged();
    }

    @Override
    public void onThreadProgress(DownloadThread downloadThread, long finishedSize) {
        notifyProgress();
    }

    /*******************************************************************************
     * Public Methods
     *******************************************************************************/
    
    public final void setStatusListener(TaskCallback statusListener) {
        this.statusListener = statusListener;
    }

    public final void setNetworkPolicy(ResponseInfo policy) {
        this.networkPolicy = policy;
    }
    
    /**
     * Returning to idle leaves sizes, the error code and any files on disk untouched.
     */
    public final void reset() {
        status = 10;
    }
    
    /**
     * These base versions only set the status and notify no one, so callers or subclasses must
     * send any notification themselves.
     */
    public void startDownload() {
        status = 20;
    }
    
    public void stopDownload() {
        status = 30;
    }
    
    public void deleteDownload() {
        status = 70;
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
    
    public final boolean isFinished() {
        return status == 60;
    }
    
    public final long getTotalSize() {
        return totalSize;
    }
    
    public final long getFinishedSize() {
        return finishedSize;
    }
    
    /*******************************************************************************
     * Protected Methods
     *******************************************************************************/
    
    protected final void notifyStatusChanged() {
        // Status changes go out through onTaskStatusChanged(). Without a listener, all three notify
        // methods do nothing.
        if (statusListener != null) {
            statusListener.onTaskStatusChanged(this);
        }
    }
    
    protected final void notifyProgress() {
        if (statusListener != null) {
            statusListener.onTaskDownloadSizeChanged(this);
        }
    }
    
    protected final void notifySpeedChanged() {
        if (statusListener != null) {
            statusListener.onTaskSpeedChanged(this);
        }
    }

}
