/*
 * Downloads a task's URLs as numbered segment files, one URL per segment, with at most
 * maxThreadCount SegmentedDownloadTask threads running at once. prepareDownload counts the bytes
 * already on disk, fills the thread slots with placeholders and calls download(). download()
 * starts a thread for the first segment that has no finished file and whose URL is not already in
 * use. Thread callbacks free their slot: a success renames the .tmp file and calls download()
 * again, and a failure marks the task failed once every slot is idle. When no segment is left and
 * all slots are idle the task becomes finished, and a lone segment is renamed to savePath.
 */
package com.qihoo.download;

import android.text.TextUtils;

import com.qihoo.util.FileRemover;
import com.qihoo.util.FileUtils;
import com.qihoo.util.Md5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载任务
 * 
 */
public abstract class DownloadTask extends BaseDownloadTask implements SpeedListener
{
    
    /** 当前正在运行的线程列表 */
    private List<DownloadThread> threads;
    
    private final int defaultRetryCount = 3;
    
    /** 最大并发下载线程数 */
    private int maxThreadCount = 1;

    /** 最大并发 HTTP 连接数 */
    private int httpCount = 1;
    
    /** 目标文件重试次数 */
    protected int retryCount = 3;
    
    /** 创建目标文件时的附加HTTP Header参数 */
    protected HashMap<String, String> headers;
    
    /** 下载速度计算器 */
    private SpeedCalculator speedCalculator = new SpeedCalculator();
    
    /** 上次进度更新的时间 */
    private long lastProgressTime;
    
    /** 已经下载最终下载的文件大小 */
    protected long downloadedBytes;
    
    /**
     * Each url becomes one segment file, savePath_i. threads holds maxThreadCount slots, and a
     * PlaceholderThread marks a free slot.
     */
    public DownloadTask() {
        speedCalculator.setListener(this);
        threads = new ArrayList<DownloadThread>();
        urls = new ArrayList<String>();
    }
    
    protected abstract String createSavePath();

    /**
     * Speed is stored in speed and reported through notifySpeedChanged().
     */
    @Override
    public final void onSpeedChanged(int speed) {
        this.speed = speed;
        
        notifySpeedChanged();
    }
    
    private void initThreadList() {
        // Every slot starts as a PlaceholderThread, which download() treats as free; with the
        // default maxThreadCount of 1, one segment runs at a time.
        threads.clear();
        for (int i = 0; i < maxThreadCount; i++) {
            threads.add(new PlaceholderThread());
        }
    }
    
    /**
     * 开始下载线程
     */
    protected abstract void startThreads();

    @Override
    public final void startDownload() {
        // The status must be downloading before startThreads runs, because download() only puts a
        // new thread into a slot while isDownloading() is true.
        super.startDownload();
        
        startThreads();
    }
    
    @Override
    public final void stopDownload() {
        // Slots are cleared before the status becomes 30, and the files on disk are kept, so
        // calcInitialSize can count them on the next prepareDownload.
        clearThreads();
        // 重置进度指标
        speed = 0;
        super.stopDownload();
    }
    
    @Override
    public final void onThreadSuccess(DownloadThread thread) {
        File file = new File(thread.getSavePath());
        
        if (file.exists()) {
            final String path = thread.getSavePath();
            // A segment is written to savePath_i.tmp. Dropping the suffix, for example a.apk_2.tmp
            // to a.apk_2, is what makes nextPendingIndex treat segment 2 as done.
            if (path != null && path.endsWith(".tmp")) {
                renameFile(path, path.substring(0, path.lastIndexOf(".tmp")));
            }
        }
        
        // The slot is freed before download() runs so that its loop can reuse the slot for the
        // next pending segment.
        replaceThread(thread);
        download();
    }
    
    /**
     * 清理当前的下载线程列表
     */
    private void clearThreads() {
        if (threads != null) {
            for (int i = 0; i < threads.size(); i++) {
                DownloadThread thread = threads.get(i);
                if (!(thread instanceof PlaceholderThread)) {
                    thread.cancel();
                    // Detaching the listener keeps a cancelled thread's late success, failure or
                    // progress callbacks from reaching this task's slots or counters.
                    thread.setListener(null);
                    threads.set(i, new PlaceholderThread());
                }
            }
        }
    }

    @Override
    public final void deleteDownload() {
        long beginTime = System.currentTimeMillis();
        clearThreads();
        deleteAllFiles();
        super.deleteDownload();
    }
    
    /**
     * 删除多线程下载中生成的所有文件
     */
    private void deleteAllFiles() {
        // savePath is created lazily when missing. An existing file at savePath is treated as a
        // finished single download, and it is the only file removed.
        if (TextUtils.isEmpty(savePath)) {
            savePath = createSavePath();
        }
        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);
            // 单个文件
            if (file.exists()) {
                FileRemover.removeFile(savePath);
                return;
            }

            // 多个文件
            File parent = file.getParentFile();

            if (parent != null) {
                File[] files = parent.listFiles();
                if (null != files && files.length > 0) {
                    String filePath = null;
                    for (File tmpFile : files) {
                        filePath = tmpFile.getAbsolutePath();
                        // This matches every sibling whose absolute path starts with savePath plus
                        // an underscore, for example a.apk_0 and a.apk_1.tmp, which covers both
                        // finished and partial segments.
                        if (filePath.startsWith(savePath + "_")) {
                            FileRemover.removeFile(filePath);
                            
                            // For x_1.tmp0, FileUtils.deleteFile also runs with cacheDir and the
                            // MD5 of x_1.tmp.
                            if (filePath.endsWith(".tmp0")) {
                                filePath = filePath.substring(0, filePath.length() - 1);
                                FileUtils.deleteFile(cacheDir, Md5Utils.md5(filePath.getBytes()));
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public final void onThreadFail(DownloadThread downloadThread, int errorCode) {
        // The slot is freed under the lock, and the failure is reported only when no other slot
        // still holds a running thread; no new segment is started after a failure.
        synchronized (threads) {
            replaceThread(downloadThread);
            
            if (!allThreadsIdle()) return;
        }
        
        failWithCode(errorCode);
    }
    
    /** 按照指定错误码，更新下载状态 */
    private void failWithCode(int errorCode) {
        // Stores the code and sets status 50. prepareDownload passes 6 when it has no save path or
        // no URLs, while download() sets 10 itself when the network policy rejects the request.
        this.errorCode = errorCode;
        setStatus(50);
        
        // 通知下载失败
        notifyStatusChanged();
    }
    
    @Override
    public final void onThreadProgress(DownloadThread downloadThread, long downloadedSize) {
        // downloadedSize is added as a delta, so the total accumulates across every segment on top
        // of the bytes counted by calcInitialSize.
        downloadedBytes += downloadedSize;
        
        // 任务暂停或删除，停止下载
        if (!isDownloading()) {
            // After a stop or delete, a sibling thread that is still running triggers a full
            // stopDownload; if every slot is already idle, only the calling thread is cancelled.
            if (!allThreadsIdle()) {
                stopDownload();
            } else {
                downloadThread.cancel();
            }
            return;
        }
        
        // 每 200ms 最多通知一次进度
        boolean calc = false;
        long now = System.currentTimeMillis();
        // lastProgressTime starts at 0, so the first callback notifies. After a notify at t=1000
        // ms, a callback at 1150 is skipped and one at 1201 notifies.
        if (now - lastProgressTime > 200L) {
            calc = true;
            lastProgressTime = now;
        }
        // 通知下载进度
        if (calc) {
            // Listeners read finishedSize, and it is only refreshed here, so it can trail
            // downloadedBytes by up to 200 ms of data.
            finishedSize = downloadedBytes;
            if(null != speedCalculator) {
                // speed holds the value from SpeedCalculator, not a percentage.
                speed = speedCalculator.computeSpeed(finishedSize);
            }
            notifyProgress();
        }
    }
    
    @Override
    public void onResponse(DownloadThread downloadThread, ContentInfo contentInfo){
        long curContentLength = contentInfo.getTotalSize();
        
        // 文件重新下载，把已下载的文件长度扣除
        if (!contentInfo.isPartial()) {
            // A response that is not partial restarts the segment from zero, so the bytes counted
            // earlier for this thread's .tmp file are taken back out: a 4000-byte .tmp gives -4000
            // before getFinishedSize is added.
            File file = new File(downloadThread.getSavePath());
            if (file.exists()) {
                downloadedBytes = downloadedBytes - file.length();
            }
        }
        
        // 拿到文件总长度
        if (threadCount == 1 && curContentLength > 0) {
            // The total size is taken from the response only for single-segment tasks; with
            // several segments totalSize is not set here.
            totalSize = curContentLength;
        }
        
        downloadedBytes += contentInfo.getFinishedSize();
    }
    
    /**
     * 下载文件
     */
    private void download() {
        // Walks the slots under the threads lock and skips occupied ones. Each free slot gets the
        // next pending segment, so with N free slots up to N segments can start in one call.
        synchronized (threads) {
            for (int index = 0; index < threads.size(); index++) {
                // 跳过正在运行的线程
                if (!(threads.get(index) instanceof PlaceholderThread)) {
                    continue;
                }
                
                // 找到下一个没有被下载过的文件
                int nextFileIndex = nextPendingIndex();
                
                // 没有待下载的文件
                if (nextFileIndex < 0) {
                    // 所有线程都已结束时，标记任务完成
                    if (allThreadsIdle()) {
                        notifyProgress();
                        
                        // 只有一个分段时，把 _0 文件重命名为最终文件
                        if (threadCount == 1) {
                            // With one segment the data sits in savePath_0, for example a.apk_0,
                            // and is renamed to a.apk before status 60 is set; with several
                            // segments the numbered parts stay as they are.
                            renameFile(buildThreadPath(0), savePath);
                        }

                        setStatus(60);
                        notifyStatusChanged();
                    }
                    // Returns at the first free slot that finds nothing pending, whether or not
                    // the task finished.
                    return;
                }
                
                String filePath = buildThreadPath(nextFileIndex);
                String fileUrl = urls.get(nextFileIndex);
                
                // 开始下载文件
                DownloadThread newThread = null;
                filePath += ".tmp";
                
                // A policy that reports invalid fails the task with code 10. Because the status is
                // now 50, the isDownloading check below leaves the slot empty.
                if (networkPolicy != null && !networkPolicy.isValid()) {
                    errorCode = 10;
                    setStatus(50);
                    notifyStatusChanged();
                    newThread = new PlaceholderThread();
                } else {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // Every segment thread gets the same retry count, retry checker, per-file
                    // connection limit httpCount, cache directory and headers; threadIndex records
                    // which URL index it serves.
                    SegmentedDownloadTask fileDownloadTask = new SegmentedDownloadTask(fileUrl, filePath, retryCount);
                    fileDownloadTask.setListener(this);
                    fileDownloadTask.setRetryChecker(networkPolicy);
                    fileDownloadTask.setMaxThreads(httpCount);
                    fileDownloadTask.setCacheDir(cacheDir);
                    fileDownloadTask.setTempSuffix("0");
                    fileDownloadTask.threadIndex = nextFileIndex;
                    if (headers != null) {
                        fileDownloadTask.setRequestHeaders(headers);
                    }
                    newThread = fileDownloadTask;
                }
                // 启动前重新检查下载状态，停止后不再启动线程
                synchronized (threads) {
                    // 如果任务已经开始，更新线程列表
                    if (isDownloading()) {
                        // A thread is placed and started only while the task is still downloading,
                        // so a stop or failure since the slot was chosen leaves the slot empty.
                        try {
                            threads.set(index, newThread);
                            newThread.start();
                        } catch (Error e) {
                            // If starting throws an Error, the slot is reset and download() runs
                            // again to fill the free slots.
                            threads.set(index, new PlaceholderThread());
                            e.printStackTrace();
                            
                            download();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 通过发送失败或者执行完毕的线程获取到下一个没有被使用过的 urls 的下标
     * 
     */
    private int nextPendingIndex() {
        // threadCount is fixed by prepareDownload, so URLs added later are not scanned. Segment i
        // is pending when savePath_i does not exist and no slot already serves urls[i]; a .tmp
        // file alone does not count as done, and two segments with the same URL never run at once.
        for (int i = 0; i < threadCount; i++) {
            String prevPath = buildThreadPath(i);
            File prevFile = new File(prevPath);
            if (!prevFile.exists() && !isUrlInUse(urls.get(i))) { return i; }
        }
        
        // 所有下载任务已经启动，这里直接返回一个 -1
        return -1;
    }
    
    private boolean allThreadsIdle() {
        // True when every slot holds a PlaceholderThread; an empty list also counts as idle.
        for (DownloadThread thread : threads) {
            if (!(thread instanceof PlaceholderThread)) return false;
        }
        return true;
    }
    
    private boolean isUrlInUse(String url) {
        synchronized (threads) {
            for (DownloadThread thread : threads) {
                if (url.equals(thread.url)) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * 取下下载文件的地址
     * 
     * @param index
     * @return 下载文件地址
     */
    private String buildThreadPath(int index) {
        // Creates savePath on first use. Index 3 gives savePath + "_3", and a negative index gives
        // savePath itself.
        if (TextUtils.isEmpty(savePath)) {
            savePath = createSavePath();
        }
        StringBuilder pathBuilder = new StringBuilder(savePath);
        if (index >= 0) {
            pathBuilder.append("_").append(index);
        }
        return pathBuilder.toString();
    }
    
    private void replaceThread(DownloadThread downloadThread) {
        synchronized (threads) {
            for (int index = 0; index < threads.size(); index++) {
                // Matches by identity; a thread already swapped out by clearThreads is not found,
                // and nothing changes.
                if (threads.get(index) == downloadThread) {
                    threads.set(index, new PlaceholderThread());
                    break;
                }
            }
        }
    }
    
    /**
     * 添加下载文件的地址
     * 
     * @param url 下载文件地址
     */
    public final void addUrl(String url) {

        // Empty or null URLs are ignored; the order in which URLs are added decides the segment
        // numbering.
        if (!TextUtils.isEmpty(url) && urls != null) {
            urls.add(url);
        }
    }
    
    /**
     * 清除文件下载地址
     */
    public final void clearUrls() {
        if (urls != null) {
            urls.clear();
        }
    }
    
    /**
     * 初始化下载文件的基本信息，包括分段下载文件数、路径、已下载大小
     */
    protected final void prepareDownload() {
        
        // Fails with code 6 when the created path is empty or there are no URLs. Otherwise the
        // sizes, slots and status are set before download(), so progress starts from the bytes
        // already on disk.
        savePath = createSavePath();
        
        if (TextUtils.isEmpty(savePath) || (urls == null) || (urls.size() <= 0)) {
            failWithCode(6);
            return;
        }
        
        threadCount = urls.size();
        downloadedBytes = calcInitialSize();
        
        initThreadList();
        
        // 设置下载工具状态为正在下载
        setStatus(20);
        // 通知状态变化
        notifyStatusChanged();
        
        download();
    }
    
    /**
     * 根据已有文件计算 downloadedBytes 的初始值
     */
    private long calcInitialSize() {
        long startTime = System.currentTimeMillis();
        long downloadedBytes = 0;

        // For each segment a finished file counts first, otherwise its .tmp: with a.apk_0 at 1000
        // bytes and a.apk_1.tmp at 300, the start value is 1300. An empty finished file falls
        // through to its .tmp.
        for (int i = 0; i < threadCount; ++i) {
            String path = buildThreadPath(i);
            long onceSize = getFileLength(path);
            if (onceSize == 0) {
                onceSize = getFileLength(path + ".tmp");
            }
            downloadedBytes += onceSize;
        }
        return downloadedBytes;
    }
    
    private static long getFileLength(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }
    
    /**
     * Returns false when the source is missing; otherwise it returns the result of File.renameTo.
     */
    private static boolean renameFile(String fromPath, String toPath) {
        boolean result = false;
        File fromFile = new File(fromPath);
        if (fromFile.exists()) {
            File toFile = new File(toPath);
            result = fromFile.renameTo(toFile);
        }
        return result;
    }
    
}
