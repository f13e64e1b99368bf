/*
 * Base thread that runs execute() on its own thread and reports back to a DownloadThreadListener
 * through notifyProgress, notifyResponse, notifySuccess and notifyFailure. All of these callbacks
 * therefore run on the download thread, not on the caller's. Subclasses implement execute and
 * cancel.
 */
package com.qihoo.download;

public abstract class DownloadThread extends Thread
{
    
    protected DownloadThreadListener listener;
    
    protected String url;
    
    protected String savePath;
    
    protected int threadIndex;
    
    protected int errorCode;
    
    protected String cacheDir;
    
    /**
     * 下载策略
     */
    protected RangeInfo downloadPolicy;
    
    public DownloadThread(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }
    
    protected abstract void execute();
    
    protected void notifyProgress(long downloadedSize) {
        // The listener is read into a local once, so a concurrent setListener(null) between the
        // check and the call cannot leave a null reference.
        DownloadThreadListener current = listener;
        if (current != null) {
            current.onThreadProgress(this, downloadedSize);
        }
    }
    
    public final void setListener(DownloadThreadListener listener) {
        this.listener = listener;
    }
    
    public final void setDownloadPolicy(RangeInfo downloadPolicy) {
        this.downloadPolicy = downloadPolicy;
    }

    protected final void notifyResponse(ContentInfo contentInfo) {
        if (listener != null) {
            listener.onResponse(this, contentInfo);
        }
    }
    
    public final void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }
    
    public abstract void cancel();

    /**
     * The errorCode field is what gets reported, so subclasses set it before calling this.
     */
    protected final void notifyFailure() {
        if (listener != null) {
            listener.onThreadFail(this, errorCode);
        }
    }
    
    protected final void notifySuccess() {
        if (listener != null) {
            listener.onThreadSuccess(this);
        }
    }
    
    public final String getSavePath() {
        return savePath;
    }
    
    @Override
    public void run() {
        super.run();
        execute();
    }

}
