/*
 * A Thread that, once started, runs the subclass's execute and passes the outcome to a
 * ThreadListener: progress deltas, success, failure with errorCode and response info. Listener,
 * URL, save path, range and user agent are set before start. Each notify method does nothing while
 * no listener is set.
 */
package com.qihoo.download2;

public abstract class DownloadThread extends Thread {
    protected ThreadListener listener;
    protected String savePath;
    protected String url;
    protected long startPosition = 0;
    protected long endPosition = 0;
    protected int errorCode;
    protected String userAgent;
    protected int threadIndex;

    public DownloadThread(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    protected abstract void execute();

    public abstract void cancel();

    protected void notifyProgress(long deltaSize) {
        if (listener != null) {
            listener.onThreadProgress(this, deltaSize);
        }
    }

    /**
     * Reports the errorCode field, so a subclass sets it before calling.
     */
    protected final void notifyFailed() {
        if (listener != null) {
            listener.onThreadFail(this, errorCode);
        }
    }

    public final void setRange(long startPoisition, long endPosition) {
        this.startPosition = startPoisition;
        this.endPosition = endPosition;
        new StringBuilder("setDonloadPostion start: ").append(startPoisition).append(", end: ").append(endPosition);
    }

    public final void setListener(ThreadListener listener) {
        this.listener = listener;
    }

    protected final void notifySuccess() {
        if (listener != null) {
            listener.onThreadSuccess(this);
        }
    }

    protected final void notifyResponse(ResponseInfo info) {
        if (listener != null) {
            listener.onResponseReturned(this, info);
        }
    }

    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public final String getSavePath() {
        return this.savePath;
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable is passed to the Thread constructor;
        // execute does the work on this thread.
        super.run();
        execute();
    }
}
