/*
 * Downloads one URL either through the inherited single-connection path or, when more than one
 * thread is set, as ranged segments fetched in parallel into a temp file. In segmented mode
 * execute starts a probe thread, and onResponseReturned reads its response. It then either lays
 * out segments, restoring saved ones while the temp file exists, and calls dispatchThreads, or it
 * falls back to single-thread download. Each thread success calls dispatchThreads again, which
 * keeps up to threadCount segment threads running and finishes once nothing is left. Worker
 * callbacks share the threads list, guarded by its own lock, and segment state is saved at most
 * every 300 ms.
 */
package com.qihoo.download2;

import android.text.TextUtils;

import com.qihoo.download.util.FileDeleter;
import com.qihoo.download.util.FileUtils;
import com.qihoo.download.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 多线程下载任务
public final class MultiThreadDownloadTask extends HttpDownloadThread implements ThreadListener {

    // 下载线程组(运行时使用)
    private List<HttpDownloadThread> threads = null;


    // 线程池数量
    private int threadCount = 1;

    // 是否需要测试断点下载
    private boolean checkRange = true;

    // 分段信息存储与恢复，服务容许多线程断点下载时初始化
    private SegmentManager segmentInfo;
    // 分段信息存储目录
    private String dir;
    // 分段信息存储文件名
    private String segmentFileName;
    // 下载文件总大小
    private long contentLength;
    // 分段下载个数
    private int segmentCount;
    // 上一次保存分段信息时的时间
    private long lastProgressTime;
    // 分段最大size
    private long segmentSize;
    // 已完成的总大小(服务端多线程多段叠加)
    private long finishedSize;

    /**
     * Appended to savePath to name the file every segment writes into, which is renamed to
     * savePath once all segments are done; it is needed before a segmented run.
     */
    private String tempSuffix;

    /**
     * threads is made here because every later method locks on it; segmentSize starts at 30 << 20
     * = 31457280 bytes (30 MB) and is raised later for large files.
     */
    public MultiThreadDownloadTask(String url, String savePath, int maxRetries) {
        super(url, savePath, maxRetries);
        threads = new ArrayList<HttpDownloadThread>();
        this.savePath = savePath;
        this.url = url;
        this.segmentSize = 30 << 20;
    }

    @Override
    protected void execute() {
        new StringBuilder().append("startDownload() mDownloadThreadCount: ").append(
                threadCount);
        // With one thread the inherited download runs unchanged and no segment state is ever
        // built.
        if (this.threadCount == 1) {
            super.execute();
        }
        else {
            checkRange = true;
            // The probe covers offset 0 with end -1, and only its response matters:
            // onResponseReturned inspects it and cancels the probe in both the segmented and the
            // fallback branch.
            HttpDownloadThread checkDownloadThread = new HttpDownloadThread(url, this.savePath,
                    maxRetries);
            startThread(checkDownloadThread, 0, -1);
        }
    }

    // 启动下载线程
    private void startThread(HttpDownloadThread downloadThread, long start, long end) {
        // Every thread gets this task as listener plus the shared config and headers; once stopped
        // is set, a thread is neither tracked nor started.
        downloadThread.setRange(start, end);
        downloadThread.setListener(this);
        downloadThread.setDownloadConfig(downloadConfig);
        downloadThread.setHeaders(getHeaders());
        new StringBuilder().append("startDownloadThread downloadThread: ").append(
                downloadThread).append(", mIsStop: ").append(stopped);
        if (!stopped) {
            synchronized (threads) {
                // The thread is added before it starts, so hasThreadFor already sees its segment
                // on the next pass of the dispatch loop and the same segment is not picked twice.
                threads.add(downloadThread);
            }
            downloadThread.start();
        }
    }

    // 设置线程数
    public void setThreadCount(int count) {
        this.threadCount = count;
    }

    /**
     * Writes the manager's serialized segments to dir/name, and skips after a stop or when the
     * text is empty, so a cancelled task keeps its last saved state for a resume.
     */
    private synchronized void saveSegmentInfo(String dir, String name) {
        new StringBuilder().append("saveSegmentInfo mIsStop: ")
                .append(stopped).append(", dir: ").append(dir).append(", fileName: ").append(name);
        if (!stopped && segmentInfo != null) {
            String serialized = segmentInfo.serializeSegments();
            if (!TextUtils.isEmpty(serialized)) {
                FileUtils.writeFile(dir, name, serialized);
            }
        }
    }

    // 下载线程完成的回调
    @Override
    public void onThreadSuccess(DownloadThread downloadThread) {
        new StringBuilder().append("onThreadSucess downloadThread: ").append(
                downloadThread).append(", id: ").append(downloadThread.threadIndex).append(
                ", start: ").append(downloadThread.startPosition).append(", end: ").append(
                downloadThread.endPosition).append(",mFinishedSize: ").append(finishedSize);
        // Removing the finished thread frees a slot, and dispatchThreads either fills it with the
        // next unfinished segment or, when none remain and nothing runs, ends the download.
        synchronized (threads) {
            if (threads.contains(downloadThread)) {
                threads.remove(downloadThread);
            }
            dispatchThreads();
        }
    }

    /**
     * Gives the lowest index that is neither done nor owned by a running thread, or -1, and also
     * -1 before segments exist; hasThreadFor relocks threads, which works because Java monitors
     * are reentrant.
     */
    private int nextUnfinishedSegment() {
        if (segmentInfo != null) {
            for (int i = 0; i < segmentCount; i++) {
                if (!segmentInfo.isSegmentDone(i)) {
                    if (!hasThreadFor(i)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    private boolean hasThreadFor(int id) {
        synchronized (threads) {
            for (HttpDownloadThread thread : threads) {
                if (thread.threadIndex == id) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Each segment adds how far its startPosition has moved past index * segmentSize; e.g. segment
     * 2 with segmentSize 31457280 starts at 62914560, so a startPosition of 62924560 adds 10000
     * bytes.
     */
    private long calculateFinishedSize() {
        long finished = 0;
        if (segmentInfo != null) {
            for (int i = 0; i < segmentCount; i++) {
                SegmentInfo info = segmentInfo.getSegment(i);
                if (info != null) {
                    finished += info.startPosition - info.index * segmentSize;
                }
            }
        }
        return finished;
    }

    /**
     * Success needs a segment manager whose segmentCount segments all report done; then the saved
     * state file is deleted and the temp file renamed to savePath, otherwise the task reports
     * failure.
     */
    private void finishDownload() {
        boolean success = false;
        if (segmentInfo != null) {
            success = true;
            for (int i = 0; i < segmentCount; i++) {
                if (!segmentInfo.isSegmentDone(i)) {
                    success = false;
                    break;
                }
            }
        }
        // already downloaded
        if (success) {
            FileUtils.deleteFile(dir, segmentFileName);
            File tempFile = new File(getTempFilePath());
            tempFile.renameTo(new File(savePath));
            super.notifySuccess();
        }
        else {
            super.notifyFailed();
        }
    }

    private String getTempFilePath() {
        return savePath + tempSuffix;
    }

    /**
     * Fills free slots up to threadCount. E.g. with threadCount 3, one running thread and two
     * untaken unfinished segments, two threads start and the loop ends; a segment found already
     * finished still uses up one slot for this pass.
     */
    private void dispatchThreads() {
        synchronized (threads) {
            new StringBuilder().append("download() mThreadCount: ").append(threadCount)
                    .append(", mMutilDownloadThreads.size(): ").append(threads.size());
            int currentSize = threads.size();
            while (currentSize < threadCount) {
                int nextSegment = nextUnfinishedSegment();
                new StringBuilder().append("download() index: ").append(nextSegment)
                        .append(", mMutilDownloadThreads.size(): ").append(threads.size());
                if (nextSegment != -1) { // exist can start download 
                    if (segmentInfo != null) {
                        SegmentInfo segment = segmentInfo.getSegment(nextSegment);
                        new StringBuilder().append("startRandomHttpDownloadThread info: ").append(
                                segment);
                        if (segment != null) {
                            if (segment.isFinished()) {
                                new StringBuilder().append("startHttpDownloadThread has finished startPosition: ").append(
                                        segment.startPosition).append(", endPosition: ").append(
                                        segment.endPosition);
                            }
                            else {
                                RangeDownloadTask downloadThread = new RangeDownloadTask(url,
                                        getTempFilePath(), maxRetries);
                                downloadThread.threadIndex = nextSegment;
                                startThread(downloadThread, segment.startPosition, segment.endPosition);
                            }
                        }
                    }
                    ++currentSize;
                }
                else {  // can not find unfinished segment
                    // Finishing happens only with no thread running; otherwise the loop just stops
                    // and the last thread's success runs this check again.
                    if (threads.isEmpty()) {
                        finishDownload();
                    }
                    break;
                }
            }
        }
    }

    // 下载线程失败的回调
    @Override
    public void onThreadFail(DownloadThread downloadThread, int errorCode) {
        // A failed thread just leaves the pool while others still run, and its unfinished segment
        // can be picked by a later dispatch; only the last thread's failure fails the task, with
        // that thread's error code.
        synchronized (threads) {
            new StringBuilder().append("onThreadFail downloadThread: ").append(downloadThread).append(", errorCode: ").append(errorCode).append(", mMutilDownloadThreads: ").append(threads);
            threads.remove(downloadThread);
            if (threads.size() > 0) {
                return;
            }
        }
        this.errorCode = errorCode;
        super.notifyFailed();
    }

    @Override
    public void onThreadProgress(DownloadThread downloadThread, long size) {
        if (segmentInfo != null) {
            segmentInfo.advanceSegment(downloadThread.threadIndex, size);
        }
        super.notifyProgress(size);
        if (!stopped) {
            long current = System.currentTimeMillis();
            boolean checkInterval = false;
            if (current - lastProgressTime > 300) { // 重新保存一次
                checkInterval = true;
                lastProgressTime = current;
            }
            if (checkInterval) {
                saveSegmentInfo(dir, segmentFileName);
            }
        }
        else {
            downloadThread.cancel();
            new StringBuilder().append("onDownloadSizeChanged stop: ").append(stopped).append(", nothing to do !!!");
        }
    }

    @Override
    public void onResponseReturned(DownloadThread downloadThread, ResponseInfo info) {
        new StringBuilder().append("onResponseReturned() isCheckRange: ").append(checkRange).append(", mDownloadThreadCount: ").append(threadCount)
                .append(", info: ").append(info.toString());
        // With several threads, only the first partial response (the probe's) lays out segments,
        // since checkRange is then cleared and later segment-thread responses do nothing here; a
        // non-partial response switches to single-thread mode.
        if (threadCount > 1) {
            if (info != null && info.isPartial()) {
                if (checkRange) {
                    checkRange = false;
                    contentLength = info.getTotalSize();
                    // 超过400MB时分段大小改为50MB
                    if (contentLength > 419430400L) {
                        segmentSize = 52428800L;
                    }
                    // E.g. 104857600 bytes: segmentSize stays 31457280, giving 3 full segments
                    // with a remainder of 10485760, which exceeds 5 MB and becomes a fourth; a
                    // remainder of 5 MB or less is absorbed into the last segment.
                    int count = (int) (contentLength / segmentSize);
                    // 余数超过5MB时单独成段
                    if (contentLength % segmentSize > 5242880L) {
                        count++;
                    }

                    // crate segments
                    segmentCount = count > 0 ? count : 1;
                    if (segmentInfo == null) {
                        segmentInfo = new SegmentManager(segmentCount);
                        // restore segment info from file
                        segmentFileName = Md5Utils.md5Hex(savePath.getBytes());
                        new StringBuilder().append("initSegmentInfo mSavePath: ").append(savePath)
                                .append(", dir: ").append(dir).append(", fileName: ").append(
                                        segmentFileName);
                        String content = FileUtils.readFile(dir, segmentFileName);
                        boolean restoredOk = false;
                        // Saved state is trusted only while the temp file it describes exists; a
                        // stale state file is deleted, and fresh segments are made whenever
                        // restoring did not succeed.
                        if (!TextUtils.isEmpty(content)) {
                            File tempFile = new File(getTempFilePath());
                            if (tempFile.exists()) {
                                restoredOk = segmentInfo.restoreSegments(content);
                            }
                            else {
                                new StringBuilder().append("initSegmentInfo has delete file: ").append(
                                        tempFile.getAbsolutePath()).append(
                                        ", ready to delete cache file");
                                FileUtils.deleteFile(dir, segmentFileName);
                            }
                        }
                        if (!restoredOk) {
                            createSegments(segmentCount);
                        }
                    }
                    finishedSize = calculateFinishedSize();
                    new StringBuilder().append("startMutiThreadDownload() mContentLength: ").append(contentLength)
                            .append(", mSegmentCount: ").append(segmentCount).append(", mFinishedSize: ").append(finishedSize);
                    // Bytes already on disk from restored segments go out with the response so
                    // listeners can start from that size.
                    info.setFinishedSize(finishedSize);
                    notifyResponse(info);
                    // The probe is dropped from the pool and cancelled before dispatch, so its
                    // slot goes to a segment thread.
                    synchronized (threads) {
                        threads.remove(downloadThread);
                    }
                    downloadThread.cancel();
                    dispatchThreads();
                }
            }
            else {
                new StringBuilder().append("onResponseReturned info.isPartial(): ").append(info.isPartial()).
                        append(", ready to single thread download");
                // The server ignored the range: drop to one thread, cancel every tracked thread
                // including the probe, and discard the saved state and temp file before the
                // inherited single download runs.
                threadCount = 1;
                stopSegmentThreads();
                if (segmentInfo != null) {
                    segmentInfo.stop();
                }
                FileUtils.deleteFile(dir, segmentFileName);
                FileDeleter.deleteFile(getTempFilePath());
                super.execute();
            }
        }
        else {
            // Single-thread responses are passed on unchanged.
            notifyResponse(info);
        }
    }

    /**
     * Segment i spans i * segmentSize to (i + 1) * segmentSize - 1, and the last ends at
     * contentLength - 1; e.g. 4 segments of 31457280 over 104857600 bytes make segment 3 run from
     * 94371840 to 104857599.
     */
    private void createSegments(int segmentCount) {
        if (segmentInfo != null) {
            for (int i = 0; i < segmentCount; i++) {
                long start = i * segmentSize;
                long end;
                if (this.segmentCount == i + 1) {
                    end = contentLength - 1;
                }
                else {
                    end = (i + 1) * segmentSize - 1;
                }
                segmentInfo.putSegment(i, start, end);
            }
        }
    }

    /**
     * Cancels every tracked thread and clears the list under its lock, so later callbacks no
     * longer find them in the pool.
     */
    private void stopSegmentThreads() {
        synchronized (threads) {
            new StringBuilder().append("stopHttpThread()() mMutilDownloadThreads：")
                    .append(threads).append(", mIsStop: ").append(stopped);
            for (HttpDownloadThread thread : threads) {
                thread.cancel();
                new StringBuilder().append("stopThread() thread：").append(thread);
            }
            threads.clear();
        }
        new StringBuilder().append("stopHttpThread() mFinishedSize：").append(
                finishedSize);
    }

    @Override
    public void cancel() {
        // stopped is set first, so startThread starts nothing new and progress callbacks stop
        // saving; which cancel then runs depends on the current mode.
        stopped = true;
        if (threadCount == 1) {
            super.cancel();
        }
        else {
            stopSegmentThreads();
        }
    }

    public void setTempSuffix(String tempSuffix) {
        this.tempSuffix = tempSuffix;
    }

}
