/*
 * When more than one thread is allowed and the range end is known, splits the resource into
 * segments and keeps their positions in a SegmentInfoStore. It runs up to maxThreads
 * RangeDownloadThreads, each reporting back through the listener methods here. execute builds or
 * restores the segment table, sends one ContentInfo and calls dispatchThreads. Each thread success
 * frees a slot and dispatches again until no segment is pending; finishDownload then renames the
 * temp file. With one thread, or without range support, the inherited single-stream
 * HttpDownloadThread.execute runs instead.
 */
package com.qihoo.download;

import android.text.TextUtils;

import com.qihoo.util.FileUtils;
import com.qihoo.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one range-capable resource as fixed-size segments. Each segment is fetched by its own
 * RangeDownloadThread into a single temp file (savePath plus tempSuffix). Segment positions are
 * cached under cacheDir/fileName so a later run can resume.
 */
public final class SegmentedDownloadTask extends HttpDownloadThread implements DownloadThreadListener {
    /**
     * Evaluates to 1, so execute takes the inherited single-stream path unless setMaxThreads
     * raises it first.
     */
    protected int maxThreads = 4 - 3;

    private String fileName;
    private long contentLength;
    private int segmentCount;
    /**
     * Running segment threads; every read and change of this list locks it.
     */
    private List<HttpDownloadThread> threads = null;
    private String tempSuffix;
    private long finishedSize;
    /**
     * Time of the last cache write, used for the 300 ms throttle in onThreadProgress.
     */
    private long lastUpdateTime;
    /**
     * Bytes per segment: 30 MiB, switched to 50 MiB in execute for content over 400 MiB.
     */
    private long segmentSize;
    private SegmentInfoStore segments;
    private int progressPercent = 0;

    public SegmentedDownloadTask(String downloadUrl, String savePath, int maxRetries) {
        super(downloadUrl, savePath, maxRetries);
        threads = new ArrayList<>();
        this.savePath = savePath;
        this.url = downloadUrl;
        this.segmentSize = 30 * 1024 * 1024;
    }

    private synchronized void recordFileInfo(String dir, String fileName) {
        // Skipped once stopped, and empty text is never written. The method is synchronized so
        // progress callbacks from several threads write the cache one at a time.
        if (!stopped && segments != null) {
            String info = segments.serialize();
            if (!TextUtils.isEmpty(info)) {
                FileUtils.writeFile(dir, fileName, info);
            }
        }
    }

    private void initSegments(int segmentCount) {
        if (segments != null) {
            for (int i = 0; i < segmentCount; i++) {
                // Segment i spans from i*segmentSize to the next boundary minus 1, and the last
                // runs to contentLength - 1; e.g. 100 MiB in 30 MiB segments with 4 segments gives
                // the last range 90 MiB to 100 MiB - 1.
                long startPos = i * segmentSize;
                long endPos;
                if (this.segmentCount == i + 1) {
                    endPos = contentLength - 1;
                } else {
                    endPos = segmentSize * (i + 1) - 1;
                }
                segments.addSegment(i, startPos, endPos);
            }

        }
    }

    private boolean isSegmentActive(int index) {
        boolean isActive = false;

        // A segment counts as active while a thread with its threadIndex is in threads.
        synchronized (threads) {
            for (DownloadThread download : threads) {
                if (download.threadIndex == index) {
                    isActive = true;
                    break;
                }
            }
        }

        return isActive;
    }

    private void finishDownload() {
        boolean complete = false;
        if (segments != null) {
            complete = true;
            for (int i = 0; i < segmentCount; i++) {
                if (!segments.isSegmentCompleted(i)) {
                    complete = false;
                    break;
                }
            }
        }

        // Only when every segment is complete is the cache entry removed and the temp file renamed
        // to savePath before success is reported; with no segment table the task fails.
        if (complete) {
            //delete segment info cached before
            FileUtils.deleteFile(cacheDir, fileName);

            //rename temp file into real file name
            File finishedFile = new File(getTempFilePath());
            finishedFile.renameTo(new File(savePath));

            super.notifySuccess();
        } else {
            super.notifyFailure();
        }
    }

    private String getTempFilePath() {
        // StringBuilder appends the text null for a null tempSuffix, so without setTempSuffix the
        // path ends in null.
        StringBuilder b = new StringBuilder(String.valueOf(savePath));
        b.append(tempSuffix);
        return b.toString();
    }

    private void dispatchThreads() {
        synchronized (threads) {
            new StringBuilder("download() mThreadCount: ").append(maxThreads).append(", mMutilDownloadThreads.size(): ").append(threads.size());
            int index = 0;
            // Starts threads for free slots up to maxThreads. It is called from execute and,
            // inside this same lock, from onThreadSuccess.
            for (int currentThreadCount = threads.size(); currentThreadCount < maxThreads; currentThreadCount++) {
                index = nextPendingSegment();
                new StringBuilder("download() index: ").append(index).append(", mMutilDownloadThreads.size(): ").append(threads.size());
                if (index != -1) {
                    final RangeDownloadThread downloadThread = new RangeDownloadThread(url, getTempFilePath(), maxRetryTimes);
                    boolean startDownload = false;
                    if (segments != null) {
                        SegmentInfo segment = segments.getSegment(index);
                        if (segment != null) {
                            // A completed segment gets no thread, and its slot stays free in this
                            // pass.
                            if (segment.isComplete()) {
                                new StringBuilder("startHttpDownloadThread has finished startPosition: ").append(segment.startPos).append(", endPosition: ").append(segment.endPos);
                            } else {
                                startDownload = true;
                                downloadThread.threadIndex = index;
                                // The range runs from the segment's stored start, which
                                // onThreadProgress updates through advanceStartPos, to the
                                // segment's end.
                                long startPos = segment.startPos;
                                long endPos = segment.endPos;
                                downloadThread.setListener(this);
                                downloadThread.setRetryChecker(retryChecker);
                                downloadThread.setRequestHeaders(getRequestHeaders());

                                RangeInfo range = new RangeInfo();
                                range.enableRange();
                                range.setRangeEnd(endPos);
                                range.setRangeFrom(startPos);
                                downloadThread.setDownloadPolicy(range);
                            }
                        }
                    }

                    if (startDownload) {
                        new StringBuilder("startDownloadThread downloadThread: ").append(downloadThread).append(", mIsStop: ").append(stopped);
                        // Checked again so that a cancel running meanwhile does not leave a new
                        // thread running after threads was cleared.
                        if (!stopped) {
                            synchronized (threads) {
                                threads.add(downloadThread);
                            }
                            downloadThread.start();
                        }
                    }
                } else {
                    // With no segment pending, the task finishes only if no thread is left;
                    // otherwise the last thread's success calls back here.
                    if (threads.isEmpty()) {
                        finishDownload();
                    }

                    break;
                }
            }
        }
    }

    private int nextPendingSegment() {
        if (segments != null) {
            // Returns the lowest index that is neither completed nor held by a thread, or -1,
            // which is also the result when there is no table.
            for (int i = 0; i < segmentCount; i++) {
                if (!segments.isSegmentCompleted(i) && !isSegmentActive(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private long calcFinishedSize() {
        long downloadedSize = 0;
        if (segments != null) {
            for (int i = 0; i < segmentCount; i++) {
                SegmentInfo segment = segments.getSegment(i);
                if (segment != null) {
                    // initSegments sets each start to index*segmentSize, so the difference is how
                    // far the stored start has moved; e.g. segment 1 with 30 MiB segments and a
                    // start of 31458280 adds 1000.
                    downloadedSize += (segment.startPos - segment.index * segmentSize);
                }
            }
        }
        return downloadedSize;
    }

    @Override
    protected final void execute() {
        new StringBuilder("startDownload() mDownloadThreadCount: ").append(maxThreads);
        if (downloadPolicy == null) {
            RangeInfo range = new RangeInfo();
            range.enableRange();
            downloadPolicy = range;
        }

        // One thread means the plain inherited download. Several threads need range support and a
        // positive range end, which becomes contentLength.
        if (maxThreads == 1) {
            super.execute();
        } else if (downloadPolicy.isSupportRange() && downloadPolicy.getRangeEnd() > 0) {
            contentLength = downloadPolicy.getRangeEnd();

            // Segments grow to 50 MiB above 400 MiB. A remainder over 5 MiB gets its own segment,
            // and a smaller one joins the last: 100 MiB gives 3 segments plus 1, 92 MiB gives 3,
            // and 3 MiB gives 0, raised to 1.
            if (contentLength > 5 * 80 * 1024 * 1024) {
                segmentSize = 50 * 1024 * 1024;
            }
            segmentCount = (int) (contentLength / segmentSize);
            if ((contentLength % segmentSize) > 5 * 1024 * 1024) {
                segmentCount++;
            }
            if (segmentCount <= 0) {
                segmentCount = 1;
            }

            //initialize SegmentInfoStore struct if needed
            if (segments == null) {
                // The cache name is the MD5 of savePath, so the same target path finds the same
                // cached table.
                segments = new SegmentInfoStore(segmentCount);
                fileName = Md5Utils.md5(savePath.getBytes());
                new StringBuilder("initSegmentInfo mSavePath: ").append(savePath).append(", dir: ").append(cacheDir).append(", fileName: ").append(fileName);

                //read segment info cached before
                boolean restored = false;
                String content = FileUtils.readFile(cacheDir, fileName);
                if (!TextUtils.isEmpty(content)) {
                    File artFile = new File(getTempFilePath());
                    // Cached positions are used only while the temp file exists; otherwise the
                    // cache is deleted and fresh segments are built.
                    if (artFile.exists()) {
                        //then restore segmentsInfo struct now
                        restored = segments.restore(content);
                    } else {
                        new StringBuilder("initSegmentInfo has delete file: ").append(artFile.getAbsolutePath()).append(", ready to delete cache file");
                        //temp file is gone, so the cached segment info is dropped
                        FileUtils.deleteFile(cacheDir, fileName);
                    }
                }

                // Fresh segments are also built when restore returns false.
                if (!restored) {
                    initSegments(segmentCount);
                }
            }
            // Bytes already done, sent with the ContentInfo so listeners start from the resumed
            // size.
            finishedSize = calcFinishedSize();
            new StringBuilder("startMutiThreadDownload() mContentLength: ").append(contentLength).append(", mSegmentCount: ").append(this.segmentCount).append(", mFinishedSize: ").append(finishedSize);

            //notify response with partial byte Range
            ContentInfo info = new ContentInfo(downloadPolicy.getRangeEnd(), downloadPolicy.getRangeEnd(), downloadPolicy.isSupportRange());
            // Content length and total size both come from the range end.
            info.setFinishedSize(finishedSize);
            notifyResponse(info);

            dispatchThreads();
        } else {
            //service not support range or content length not returned
            maxThreads = 1;

            //delete segment info cached before
            fileName = Md5Utils.md5(savePath.getBytes());
            // In this fallback maxThreads is already 1, so onResponse and cancel take their
            // single-thread paths. The cached table and temp file are removed so no earlier bytes
            // are reused.
            FileUtils.deleteFile(cacheDir, fileName);

            //delete temp file first
            String artPath = getTempFilePath();
            if (artPath != null) {
                File artFile = new File(artPath);
                if (artFile.exists()) {
                    artFile.delete();
                }
            }

            super.execute();
        }
    }

    public final void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    @Override
    public final void onThreadSuccess(DownloadThread downloadThread) {
        new StringBuilder("onThreadSucess downloadThread: ").append(downloadThread).append(", id: ").append(downloadThread.threadIndex).append(" ,mFinishedSize: ").append(finishedSize);
        synchronized (threads) {
            // Removing the thread and refilling slots under one lock keeps two successes from both
            // seeing the same free slot and segment.
            if (threads.contains(downloadThread)) {
                threads.remove(downloadThread);
            }

            dispatchThreads();
        }
    }

    @Override
    public final void onThreadFail(DownloadThread downloadThread, int errorCode) {
        synchronized (threads) {
            new StringBuilder("onThreadFail downloadThread: ").append(downloadThread).append(", errorCode: ").append(errorCode).append(", mMutilDownloadThreads: ").append(threads);
            // Failed segments are not retried here. The whole task fails only when the last
            // running thread fails, and it reports that thread's code.
            threads.remove(downloadThread);
            //other download threads are still running, so wait for them
            if (threads.size() > 0) {
                return;
            }
        }

        //stop downloading when all downloadthread return error
        this.errorCode = errorCode;

        //report downloadfailure message
        super.notifyFailure();
    }

    @Override
    public final void onThreadProgress(DownloadThread downloadThread, long deltaSize) {
        if (segments != null) {
            // Updates the thread's segment with the delta before the progress is passed on.
            segments.advanceStartPos(downloadThread.threadIndex, deltaSize);
        }

        super.notifyProgress(deltaSize);
        // While running, the cache and progressPercent are refreshed. After a stop, each thread
        // that still reports progress is canceled.
        if (!stopped) {
            boolean needWrite = false;
            long curTime = System.currentTimeMillis();
            final long writeInterval = 300;
            // Refreshes only when more than 300 ms have passed since the last write.
            if (curTime - lastUpdateTime > writeInterval) {
                lastUpdateTime = curTime;
                needWrite = true;
            }

            //whether to persist downloaded bytes
            if (needWrite) {
                recordFileInfo(cacheDir, fileName);

                if (contentLength > 0) {
                    long currentDownloadSize = 0;
                    if (segments != null) {
                        // Walks the segments in order: a complete segment sets the size to its
                        // end, and the first incomplete one sets it to its start and stops the
                        // walk. E.g. contentLength 100 with segment 0 complete and segment 1 at
                        // start 40 gives 40 percent.
                        for (int i = 0; i < segmentCount; i++) {
                            SegmentInfo segment = segments.getSegment(i);
                            if (segment == null)
                                break;

                            if (!segment.isComplete()) {
                                currentDownloadSize = segment.startPos;
                                break;
                            }
                            currentDownloadSize = segment.endPos;
                        }
                    }
                    progressPercent = (int) ((currentDownloadSize * 100) / contentLength);
                    new StringBuilder("downloadProcess finishSize: ").append(currentDownloadSize).append(", mContentLength: ").append(contentLength).append(", process: ").append(progressPercent);
                }
            }
        } else {
            //stop any further write on cached data
            downloadThread.cancel();

            new StringBuilder("onDownloadSizeChanged stop: ").append(stopped).append(", nothing to do !!!");
        }
    }

    @Override
    public final void onResponse(DownloadThread downloadThread, ContentInfo info) {
        new StringBuilder("onResponseReturned() mDownloadThreadCount: ").append(maxThreads).append(", info: ").append(info.toString());
        // In segmented mode, execute already sent one ContentInfo for the whole file, so
        // per-segment responses are dropped.
        if (maxThreads == 1) {
            //only one thread,report response as usual
            notifyResponse(info);
        }
    }

    /**
     * Sets stopped first so dispatchThreads, recordFileInfo and onThreadProgress stop starting
     * threads and writing the cache. It then cancels either the single stream or every segment
     * thread.
     */
    @Override
    public final void cancel() {
        //stop flag
        stopped = true;

        if (maxThreads == 1) {
            //only one thread,stop as usual
            super.cancel();
        } else {
            synchronized (threads) {
                new StringBuilder("stopHttpThread()() mMutilDownloadThreads：").append(threads).append(", mIsStop: ").append(stopped);
                for (HttpDownloadThread thread : threads) {
                    //stop all downloadThread alive
                    thread.cancel();
                    new StringBuilder("stopThread() thread：").append(thread);
                }
                threads.clear();
            }

            new StringBuilder("stopHttpThread() mFinishedSize：").append(finishedSize);
        }
    }

    public final void setTempSuffix(String suffix) {
        // Appended to savePath to name the temp file that all segments write into.
        tempSuffix = suffix;
    }
}
