/*
 * Downloads a list of URLs one after another into numbered part files beside a base path, using
 * one MultiThreadDownloadTask per URL. initAndStart sums the bytes already on disk and calls
 * dispatchThreads, which starts the first URL whose part file is missing. Each success renames
 * that part's .tmp file and dispatches again until nothing is pending; status then becomes 60. The
 * threads list, guarded by its own monitor, holds the running downloads, and setStopped cancels
 * and clears it.
 */
package com.qihoo.download2;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MultiUrlDownloadTask extends BaseDownloadTask implements SpeedListener {
    /**
     * Default for maxRetries, which is passed to each MultiThreadDownloadTask.
     */
    private final int maxAttempts = 3;
    protected long finishedFileSize;
    protected int maxRetries = maxAttempts;
    protected HashMap<String, String> headers;
    private List<DownloadThread> threads = null;
    private SpeedMeter speedMeter = new SpeedMeter();
    /**
     * No method here changes threadCount or connectionsPerUrl, so one URL downloads at a time over
     * one connection.
     */
    private int threadCount = 1;
    private int connectionsPerUrl = 1;

    public MultiUrlDownloadTask() {
        speedMeter.setListener(this);
        threads = new ArrayList<>();
        urls = new ArrayList<>();
    }

    abstract protected void launchThreads();

    abstract protected String getBasePath();

    private void startUrlDownload(String url, String savePath) {
        // A config that reports not stopped makes this attempt fail with errorCode 10 and status
        // 50 instead of starting.
        if (downloadConfig != null && !downloadConfig.isStopped()) {
            errorCode = 10;
            status = 50;
            notifyStatusChanged();
            return;
        }

        File file = new File(savePath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        new StringBuilder("downloadFile downloadUrl: ").append(url).append(", savePath: ").append(savePath).append(",mFinishedFileSize : ").append(finishedFileSize);
        MultiThreadDownloadTask downloadThread = new MultiThreadDownloadTask(url, savePath, maxRetries);
        downloadThread.setListener(this);
        downloadThread.setDownloadConfig(downloadConfig);
        downloadThread.setThreadCount(connectionsPerUrl);
        downloadThread.setUserAgent(userAgent);
        downloadThread.setTempSuffix("0");
        if (headers != null) {
            downloadThread.setHeaders(headers);
        }
        // The thread starts only if the task is still downloading under the lock, so a setStopped
        // that ran meanwhile leaves it unstarted.
        synchronized (threads) {
            if (isDownloading()) {
                threads.add(downloadThread);
                downloadThread.start();
            }
        }

    }

    private boolean isUrlRunning(String url) {
        boolean isRunning = false;
        synchronized (threads) {
            for (DownloadThread download : threads) {
                // Matching is by URL text, so a URL listed twice is not fetched twice at once.
                if (url.equals(download.url)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    private void dispatchThreads() {
        synchronized (threads) {
            new StringBuilder("download() mThreadCount: ").append(threadCount).append(", c.size(): ").append(threads.size());
            // Fills free slots up to threadCount; the loop stops at the first pass that finds no
            // pending URL.
            for (int currentThreadCount = threads.size(); currentThreadCount < threadCount; ++currentThreadCount) {
                int index = nextPendingIndex();
                if (index != -1) {
                    startUrlDownload(urls.get(index), getPartPath(index) + ".tmp");
                } else {
                    // Finishes only when nothing is pending and no download is left. A single
                    // URL's part base_0 is renamed to the base path itself, while parts from
                    // several URLs stay as they are.
                    if (threads.size() == 0) {
                        notifyProgress();
                        if (urlCount == 1) {
                            renameFile(getPartPath(0), savePath);
                        }
                        new StringBuilder("downloadFinish savePath: ").append(savePath);
                        status = 60;
                        notifyStatusChanged();
                    }
                    break;
                }
            }
        }
    }

    private int nextPendingIndex() {
        for (int i = 0; i < urlCount; i++) {
            String path = getPartPath(i);
            // A part counts as done once its name without .tmp exists, which onThreadSuccess
            // creates by renaming.
            if (!new File(path).exists() && !isUrlRunning(urls.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private static long getFileLength(String filePath) {
        long length = 0;
        File file = new File(filePath);
        if (file.exists()) {
            length = file.length();
        }
        return length;
    }

    private static boolean renameFile(String oldPath, String newPath) {
        boolean result = false;
        File file = new File(oldPath);
        if (file.exists()) {
            result = file.renameTo(new File(newPath));
        }
        new StringBuilder("renameFileTo src: ").append(oldPath).append(", dst: ").append(newPath).append(", result: ").append(result);
        return result;
    }

    private String getPartPath(int index) {
        // Fills savePath from getBasePath when it is empty.
        if (TextUtils.isEmpty(savePath)) {
            savePath = getBasePath();
        }
        StringBuilder b = new StringBuilder(savePath);
        // A negative index returns the bare savePath; e.g. savePath base with index 2 gives
        // base_2.
        if (index >= 0) {
            b.append("_");
            b.append(index);
        }
        return b.toString();
    }

    public final void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public final void onThreadSuccess(DownloadThread downloadThread) {
        new StringBuilder("onThreadSucess downloadThread: ").append(downloadThread).append(", downloadThread.mSavePath: ").append(downloadThread.savePath).append(", mFinishedFileSize: ").append(finishedFileSize);
        synchronized (threads) {
            threads.remove(downloadThread);
            // With no file at the saved path, the same URL and path are started again. Otherwise
            // .tmp is stripped, e.g. base_0.tmp becomes base_0, and the next URL is dispatched.
            File savedFile = new File(downloadThread.savePath);
            if (savedFile.exists()) {
                String path = downloadThread.savePath;
                if (path != null && path.endsWith(".tmp")) {
                    renameFile(path, path.substring(0, path.lastIndexOf(".tmp")));
                }
                dispatchThreads();
            } else {
                startUrlDownload(downloadThread.url, downloadThread.savePath);
            }
        }
    }

    @Override
    public final void onThreadFail(DownloadThread downloadThread, int errorCode) {
        synchronized (threads) {
            new StringBuilder("onThreadFail downloadThread: ").append(downloadThread).append(", downloadThread.mSavePath: ").append(downloadThread.savePath).append(", mThreadList: ").append(threads);
            threads.remove(downloadThread);
            // Only the last thread to fail reports, setting errorCode and status 50.
            if (threads.size() > 0) {
                return;
            }
        }
        this.errorCode = errorCode;
        status = 50;
        notifyStatusChanged();
    }

    @Override
    public final void onThreadProgress(DownloadThread downloadThread, long dataSize) {
        // Counted before the status check, so bytes reported after a stop still add to
        // finishedFileSize.
        finishedFileSize += dataSize;
        if (!isDownloading()) {
            // When stopped with no tracked downloads, only the reporting thread is canceled;
            // otherwise setStopped cancels and detaches all of them.
            if (threads.isEmpty()) {
                downloadThread.cancel();
            } else {
                setStopped();
            }
            new StringBuilder("task stopped, but thread exist, mDownloadStatus: ").append(status).append(", downloadThread: ").append(downloadThread);
        } else {
            finishedSize = finishedFileSize;
            if (speedMeter != null) {
                // speed holds the value reported by the meter.
                speed = speedMeter.updateSpeed(finishedSize);
            }
            notifyProgress();
        }
    }

    @Override
    public final void onResponseReturned(DownloadThread downloadThread, ResponseInfo info) {
        long total = info.getTotalSize();
        new StringBuilder("onResponseReturned downloadThread: ").append(downloadThread).append(", contentLength: ").append(total).append(", mFinishedFileSize: ").append(finishedFileSize).append(", mTotalSize: ").append(totalSize);
        // initAndStart already counted this .tmp file's length. For a response that is not
        // partial, that length is taken back out before the response's finished size is added.
        if (!info.isPartial()) {
            File currentFile = new File(downloadThread.getSavePath());
            if (currentFile.exists()) {
                finishedFileSize -= currentFile.length();
            }
        }

        // The total comes from the response only when there is one URL and it reports a positive
        // size.
        if (urlCount == 1 && total > 0) {
            totalSize = total;
        }
        finishedFileSize += info.getFinishedSize();
    }

    public final void addUrl(String url) {
        urls.add(url);
    }

    @Override
    public final void setDownloading() {
        new StringBuilder("startDownload downloadStatus: ").append(status);
        // Sets status 20 before launchThreads, since startUrlDownload starts a thread only while
        // isDownloading holds.
        super.setDownloading();
        launchThreads();
    }

    @Override
    public final void onSpeedChanged(int currentSpeed) {
        speed = currentSpeed;
        notifySpeedChanged();
    }

    @Override
    public final void setStopped() {
        // Each canceled thread loses its listener, so its late callbacks no longer reach this
        // task; all of this runs under the list's lock.
        synchronized (threads) {
            new StringBuilder("stopDownload() mThreadList：").append(threads);
            for (DownloadThread thread : threads) {
                thread.cancel();
                thread.setListener(null);
            }
            threads.clear();
            speed = 0;

            super.setStopped();

            new StringBuilder("stopDownload() end mThreadList：").append(threads);
        }
    }

    protected final void initAndStart() {
        // Part sizes on disk become the starting byte count; the .tmp file is used when the
        // finished part is absent or empty.
        savePath = getBasePath();
        if (!TextUtils.isEmpty(savePath) && urls != null && urls.size() > 0) {
            urlCount = urls.size();
            long downloadSize = 0;
            for (int i = 0; i < urlCount; i++) {
                String partPath = getPartPath(i);
                long size = getFileLength(partPath);
                if (size == 0) {
                    size = getFileLength(partPath + ".tmp");
                }
                downloadSize += size;
            }

            finishedFileSize = downloadSize;

            new StringBuilder("downloadFile() mThreadCount: ").append(threadCount).append(", mHttpCount: ").append(connectionsPerUrl).append(", mDownloadUrlCount: ").append(urlCount).append(", mFinishedFileSize: ").append(finishedFileSize);

            status = 20;
            notifyStatusChanged();

            dispatchThreads();
        } else {
            // With no base path or URLs, BaseDownloadTask.onThreadFail only notifies a status
            // change, and status and errorCode stay as they were.
            super.onThreadFail(null, 6);
        }

    }
}
