/*
 * Downloads one URL into the file at savePath with HttpURLConnection, resuming through an HTTP
 * Range request and retrying after network failures. execute opens a connection through
 * initConnection, whose call to getDownloadedPosition picks the resume offset after backing off up
 * to 2048 bytes. onReceiveResponse then works out the lengths and MD5-checks the backed-off bytes,
 * and downloadFile streams the body to disk. A short text response is searched for a meta refresh
 * URL instead. The finally block of execute reports the result or calls retryAgain, which runs
 * execute again. cancel, possibly on another thread, shares the stopped flag and the connection
 * field.
 */
package com.qihoo.download;

import android.os.Build;
import android.text.TextUtils;

import com.qihoo.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Briefing: 下载模块HttpURLConnection实现.
 *
 */
public class HttpDownloadThread extends DownloadThread {

    /**
     * Replaced by each initConnection call. cancel may disconnect it and set it to null from
     * another thread.
     */
    protected HttpURLConnection connection = null;

    /**
     * Set only by cancel and never reset in the shown code. volatile so the download loop and the
     * finally block of execute see the change made on the cancelling thread.
     */
    protected volatile boolean stopped = false;

    private FileOutputStream outputStream = null;

    /**
     * Upper bound for retryCount in retryAgain. With 0, a retryable failure goes straight to
     * notifyFailure with code 6.
     */
    protected int maxRetryTimes = 0;

    /**
     * Bytes at the end of the local file that are requested again so they can be checked. Set by
     * getDownloadedPosition and cleared on a 200 response. They are then consumed either by the
     * MD5 check in onReceiveResponse or by skipping them in downloadFile.
     */
    private int skipBytes = 0;

    /**
     * Never reset in the shown code, so it counts every retry and every redirect re-run made by
     * this object.
     */
    private int retryCount;

    /**
     * Added to every connection that initConnection opens. The map is kept by reference, so later
     * changes to it reach the next attempt.
     */
    private HashMap<String, String> requestHeaders;

    /**
     * While null, failures with code 2 are not retried; see isRetryAllowed.
     */
    protected ResponseInfo retryChecker;

    /**
     * Byte position sent in the Range header. It is reset to 0 on a 200 response and advanced by
     * skipBytes once the MD5 check has read those bytes.
     */
    protected long fileOffset;

    /**
     * Set true in initConnection when the policy supports ranges and never set back to false here.
     * It makes downloadFile open the file in append mode and check for local bytes to skip.
     */
    protected boolean isRange;

    /**
     * 创建一个下载线程.
     * 
     * @param downloadUrl 下载链接
     * @param savePath 保存路径
     * @param maxRetryTimes 最大自动重试次数
     */
    public HttpDownloadThread(String downloadUrl, String savePath, int maxRetryTimes) {
        super(downloadUrl, savePath);
        this.maxRetryTimes = maxRetryTimes;

        new StringBuilder().append("HttpDownloadThread create: ").append(this).append(", downloadUrl: ")
                .append(downloadUrl).append(", savePath: ").append(savePath).append(", maxRetryTimes: ")
                .append(maxRetryTimes);
    }

    /**
     * skip may move past fewer bytes than asked, so the loop keeps calling it with the remainder
     * until howMany bytes are gone. The same stream is returned.
     */
    private static InputStream skipFully(InputStream is, long howMany) throws IOException {
        long remainning = howMany;
        while (remainning > 0) {
            long len = is.skip(remainning);
            new StringBuilder().append("skipFully len: ").append(len).append(", remainning: ").append(remainning)
                    .append(", howMany: ").append(howMany);
            remainning -= len;
        }
        return is;
    }

    /**
     * Each read asks for the remaining count len at offset readLen, then len shrinks and readLen
     * grows. For example, with len 2048 and a first read of 1500 bytes, len becomes 548 and
     * readLen 1500, and the next read fills bytes 1500 to 2047.
     */
    private static byte[] readFully(InputStream in, int len) throws IOException {
        byte[] buff = new byte[len];
        int readLen = 0;
        while (true) {
            int l = in.read(buff, readLen, len);
            if (l == -1) {
                break;
            }
            len -= l;
            if (len <= 0) {
                break;
            }
            readLen += l;
        }
        return buff;
    }

    /**
     * Opens the file read-only, seeks to from and reads exactly len bytes. If the file is missing
     * or too short, the IOException is printed and null is returned. The file is closed in finally
     * on both paths.
     */
    private static byte[] readFileSection(String filePath, long from, int len) {
        byte[] buff = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(new File(filePath), "r");
            raf.seek(from);
            buff = new byte[len];
            raf.readFully(buff);
            return buff;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the whole stream into memory and decodes it with the platform default charset. It
     * returns the part after ";url=" in the content of the first meta tag whose http-equiv is
     * refresh, ignoring case. For example, content="5;url=next.bin" gives next.bin. Null comes
     * back for a null stream, no match or any exception. The ";url=" marker is matched
     * case-sensitively.
     */
    private static String getRedirectUrl(InputStream is) {
        String url = null;
        try {
            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // 响应是一个文本HTML，则需要读取该重定向的URL，继续下载
                int c;
                while ((c = is.read()) != -1) {
                    baos.write(c);
                }
                String newHtmlStr = new String(baos.toByteArray());
                // Group 2 is the http-equiv value and group 3 the content value. http-equiv must
                // come before content, and content must be followed directly by ">. Without DOTALL
                // the tag must sit on one line.
                Pattern patter = Pattern.compile("(<meta.+?http-equiv=\"(.+?)\".+?content=\"(.+?)\">)");// 匹配正则表达式
                Matcher matche = patter.matcher(newHtmlStr);// 通过正则对象来匹配字符串
                while (matche.find()) {
                    String equiv = matche.group(2);
                    if (equiv != null && equiv.equalsIgnoreCase("refresh")) {
                        String httpConentStr = matche.group(3);
                        if (httpConentStr != null && httpConentStr.indexOf(";url=") >= 0) {
                            httpConentStr = httpConentStr.substring(httpConentStr.indexOf(";url=") + ";url=".length());
                            url = httpConentStr;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * 为下载链接建立http链接.
     */
    private void initConnection() {
        // On any exception the connection is left null, which execute treats as failure code 6.
        try {
            new StringBuilder().append("initConnection this: ").append(this).append(", download url: ")
                    .append(url);
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            if (connection != null) {
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                // A stalled connect or read fails after 30 s with a java.net timeout, which
                // execute classifies as code 2.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                // setFollowRedirects is static in HttpURLConnection, so it applies to every
                // connection the process creates afterwards, not just this one.
                HttpURLConnection.setFollowRedirects(true);
                if (requestHeaders != null) {
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        new StringBuilder().append(entry.getKey()).append(": ").append(entry.getValue());
                        connection.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // getDownloadedPosition must run here, before the response is handled, because it
                // also sets skipBytes, which onReceiveResponse and downloadFile depend on. An
                // empty header string means no Range header is sent.
                if (downloadPolicy.isSupportRange()) {
                    isRange = true;
                    fileOffset = getDownloadedPosition();
                    String rangeHeader = downloadPolicy.buildRangeHeader(fileOffset);
                    if (!TextUtils.isEmpty(rangeHeader)) {
                        connection.setRequestProperty("Range", rangeHeader);
                    }
                }

                new StringBuilder().append("setStartDownloadPostion this: ").append(this).append(", mIsRange: ")
                        .append(isRange).append(", mFileOffset: ").append(fileOffset).append(", mFileStart: ")
                        .append(downloadPolicy.getRangeFrom());
            }
        } catch (Exception e) {
            e.printStackTrace();
            connection = null;
            new StringBuilder().append("initConnection() Exception : ").append(e.getMessage());
        }
    }

    private boolean isRetryAllowed() {
        return retryChecker != null && retryChecker.isValid();
    }

    /**
     * 在需要重试的情况下，执行重新尝试工作.
     */
    private void retryAgain() {

        new StringBuilder().append("retryAgain() this: ").append(this).append(", mIsStop: ").append(stopped)
                .append(", mRetryedTime: ").append(retryCount);

        if (retryCount < maxRetryTimes) {
            retryCount++;
            // 等待一秒后再重试
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            if (!stopped) {
                execute();
            }
        } else {
            errorCode = 6;
            notifyFailure();
        }
    }

    /**
     * 处理响应头：计算下载长度与文件总大小，并校验续传时回退部分的内容.
     */
    private void onReceiveResponse(HttpURLConnection conn, InputStream is) {
        try {
            new StringBuilder().append("onReceiveResponse thread: ").append(this).append(", Return header: ")
                    .append(conn.getHeaderFields().toString());
            int responseCode = conn.getResponseCode();
            new StringBuilder().append("responseCode: ").append(responseCode).append(", url: ")
                    .append(url);
            // getContentLength gives -1 when the length is unknown or above Integer.MAX_VALUE.
            // That makes contentLength and totalSize 0 below.
            long fileLength = conn.getContentLength();
            String contentType = conn.getContentType();
            new StringBuilder().append("content type: ").append(contentType).append(", fileLength: ")
                    .append(fileLength);
            // A 200 means the server ignored the Range and sends the file from byte 0, so the
            // offset and back-off are dropped. The local file is deleted further down.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                fileOffset = 0;
                skipBytes = 0;
            }

            long totalSize = 0;
            long contentLength;
            // For example, with fileOffset 10000, skipBytes 2048 and a 206 carrying Content-Length
            // 5000, totalSize is 15000 and contentLength is 2952 new bytes.
            if (fileLength - skipBytes <= 0) {
                contentLength = 0;
            } else {
                totalSize = fileOffset + fileLength;
                contentLength = fileLength - skipBytes;
            }
            new StringBuilder().append("onLengthReturned mFileOffset: ").append(fileOffset)
                    .append(", contentLength: ").append(contentLength).append(", totalSize: ").append(totalSize)
                    .append(", mRangeInfo.getRangeEnd(): ").append(downloadPolicy.getRangeEnd());

            // Unless the policy's range end plus 1 already equals the computed total, the total
            // after the slash in Content-Range wins. For example, "bytes 10000-14999/15000" gives
            // 15000. A total that does not parse, such as "*", keeps the computed value.
            if (!downloadPolicy.isSupportRange() || downloadPolicy.getRangeEnd() <= 0
                    || downloadPolicy.getRangeEnd() + 1 != totalSize) {
                String contentRange = conn.getHeaderField("Content-Range");
                if (contentRange != null) {
                    String[] parts = contentRange.split("/");
                    if (parts != null && parts.length > 1) {
                        try {
                            totalSize = Long.parseLong(parts[1]);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }

            new StringBuilder().append("mRangeInfo.getFileSize(): ").append(downloadPolicy.getFileSize())
                    .append(", totalSize: ").append(totalSize).append(", mSkipBytes: ").append(skipBytes);

            // 文件大小相差不大时，比较回退部分与本地文件内容是否一致
            if (skipBytes > 0 && downloadPolicy.getFileSize() > 0 && downloadPolicy.getFileSize() != totalSize) {
                boolean sameFile = false;
                // At a difference of 100 bytes or more, nothing is read here and skipBytes stays
                // for downloadFile to skip.
                if (Math.abs(downloadPolicy.getFileSize() - totalSize) < 100) {
                    // These bytes are consumed from the stream here, so skipBytes is set to 0 and
                    // downloadFile skips nothing more. readFully leaves zeros if the stream ends
                    // early, and readFileSection returns null when the local file is shorter than
                    // fileOffset plus skipBytes.
                    byte[] remoteBytes = readFully(is, skipBytes);
                    byte[] localBytes = readFileSection(savePath, fileOffset, skipBytes);
                    String md51 = Md5Utils.md5(remoteBytes);
                    String md52 = Md5Utils.md5(localBytes);
                    new StringBuilder().append("checkFile md51: ").append(md51).append(", md52: ").append(md52);
                    if (md51.equals(md52)) {
                        sameFile = true;
                    }
                    // The offset moves past the checked bytes whether or not the hashes match.
                    fileOffset += skipBytes;
                    skipBytes = 0;
                }
                if (sameFile) {
                    // On a match the policy's size is kept as the total; otherwise the server's
                    // total is reported.
                    totalSize = downloadPolicy.getFileSize();
                }
            }

            // The response counts as partial only for 206. A 200 is reported as a full download
            // starting at 0.
            ContentInfo lengthInfo = new ContentInfo(contentLength, totalSize,
                    responseCode == HttpURLConnection.HTTP_PARTIAL);
            notifyResponse(lengthInfo);
            // Deleting the file means the append-mode open in downloadFile starts from an empty
            // file.
            if (!lengthInfo.isPartial()) {
                File file = new File(savePath);
                if (file.exists()) {
                    file.delete();
                    new StringBuilder().append("responseCode is 200, delete temp file : ")
                            .append(file.getAbsolutePath()).append(", skip: ").append(skipBytes);
                }
            }
        } catch (IOException e) {
            // The error is only printed; execute still goes on to downloadFile with the same
            // stream.
            e.printStackTrace();
            new StringBuilder().append("onReceiveResponse() Exception : ").append(e.getMessage());
        }
    }

    /**
     * One attempt, whose outcome is stored in errorCode: -1 success, 2 network or server failure,
     * 12 redirect, 4 or 5 file errors, 6 other failure. The finally block turns this into a
     * callback or a retry.
     */
    @Override
    protected void execute() {

        new StringBuilder().append("startDownload this: ").append(this).append(", mIsStop: ").append(stopped);

        initConnection();

        // No request is made without a path. Failing here skips the finally block below, so there
        // is no retry.
        if (connection == null || savePath == null) {
            errorCode = 6;
            notifyFailure();
            return;
        }

        boolean httpWorking = false;
        InputStream is = null;
        try {
            connection.connect();
            int responseCode = connection.getResponseCode();
            new StringBuilder().append("startDownload() this: ").append(this).append(", responseCode: ")
                    .append(responseCode);
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            // Missing headers are treated like a server failure, which may be retried.
            if (headerFields == null) {
                errorCode = 2;
            } else {
                new StringBuilder().append("startDownload() Return header: ").append(headerFields.toString());
                if (responseCode == HttpURLConnection.HTTP_OK
                        || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    is = connection.getInputStream();
                    String contentType = connection.getContentType();
                    // Text responses under 5 KiB, including unknown length -1, are treated as a
                    // possible redirect page. When no refresh URL is found the body is used up,
                    // and the attempt fails with code 6. Text of 5 KiB or more also fails with 6
                    // without writing anything.
                    if (contentType != null && contentType.contains("text")) {
                        if (connection.getContentLength() < 5 * 1024) {
                            // 处理一些文件下载url跳转情况
                            String reDirectUrl = getRedirectUrl(is);
                            is.close();
                            new StringBuilder().append("startDownload getRedirectUrl() this: ").append(this)
                                    .append(", url: ")
                                    .append(reDirectUrl);
                            if (!TextUtils.isEmpty(reDirectUrl)) {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                                url = reDirectUrl;
                                // Code 12 makes the finally block call retryAgain, which re-runs
                                // execute with the new url and uses one unit of the retry
                                // budget.
                                errorCode = 12;
                                return;
                            }
                        }
                        httpWorking = false;
                    } else {
                        // onReceiveResponse must run before downloadFile because it may consume
                        // the back-off bytes from the stream, change fileOffset and skipBytes, and
                        // delete the local file.
                        onReceiveResponse(connection, is);
                        httpWorking = !stopped && downloadFile(is);
                    }

                    if (httpWorking) {
                        errorCode = -1;
                    } else {
                        errorCode = 6;
                    }
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    // A 502, and any other status except 200, 206, 301 and 302, gives code 2; 301
                    // and 302 that were not followed automatically give code 6.
                    errorCode = 2;
                } else if (responseCode != HttpURLConnection.HTTP_MOVED_PERM
                        && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                    errorCode = 2;
                } else {
                    errorCode = 6;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder().append("startDownload Exception mIsStop: ").append(stopped).append(", e.getMessage(): ")
                    .append(e.getMessage());
            // After cancel the code is left as it was, and the finally block sends no callback.
            if (!stopped) {
                // NOTE 记录异常信息
                String errmsg = new StringBuilder().append(e.getClass().toString()).append(":")
                        .append(e.getMessage()).append("  ").toString();

                // Classifies by the class name and message. For example, "class
                // java.net.SocketTimeoutException:..." contains java.net and gives 2, while
                // ENETUNREACH gives 6. The order matters: a java.net message that also mentions
                // ENOSPC still gives 2.
                if ((errmsg.contains("java.net") || errmsg.contains("unexpected end of stream"))
                        && !errmsg.contains("ENETUNREACH")) {
                    errorCode = 2;
                } else if (errmsg.contains("ENOSPC")) {
                    errorCode = 5;
                } else if (errmsg.contains("ENOENT")) {
                    errorCode = 4;
                } else {
                    errorCode = 6;
                }
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The field is copied first because cancel may set connection to null on another
            // thread between the check and the call.
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }

            new StringBuilder().append("this: ").append(this).append(", startDownload over need retry??? mIsStop: ")
                    .append(stopped).append(", mErrorCode: ").append(errorCode);
            // Only -1 reports success. Code 12 always retries, and 2 retries only when the checker
            // allows it.
            if (!stopped) {
                // 下载失败时，且Http状态不正常时，进入循环重试.若是文件问题，直接进行下载失败回调
                if (errorCode == -1) {
                    notifySuccess();
                } else {
                    if (errorCode == 12 || (errorCode == 2 && isRetryAllowed())) {
                        retryAgain();
                    } else {
                        // Codes 4 and 5, and 2 without permission to retry, are all reported as 6.
                        errorCode = 6;
                        notifyFailure();
                    }
                }
            } else {
                new StringBuilder().append("user stop downlaodFile, mIsStop: ").append(stopped);
            }
        }
    }

    @Override
    protected final void notifyProgress(long deltaSize) {
        // Progress stops being reported as soon as cancel sets stopped, even for bytes already
        // read.
        if (!stopped) {
            super.notifyProgress(deltaSize);
        }
    }

    public final void setRetryChecker(ResponseInfo checker) {
        this.retryChecker = checker;
    }

    /**
     * Must be set before execute to affect the next connection.
     */
    public final void setRequestHeaders(HashMap<String, String> headers) {
        requestHeaders = headers;
    }

    protected boolean downloadFile(InputStream is) throws IOException {
        boolean success = false;

        int downFileSize = 0;
        // Bytes are copied in 10 KiB chunks, and progress is reported once per chunk.
        int bufLen = 10 * 1024;
        new StringBuilder().append("downloadFile() skip: ").append(skipBytes).append(", mIsRange: ").append(isRange);

        try {
            // Append mode keeps the bytes already on disk when resuming. Without a range the file
            // is truncated.
            outputStream = new FileOutputStream(savePath, isRange);
            // NOTE: 检查之前的文件长度，确定跳过长度.
            if (isRange) {
                File file = new File(savePath);
                long diffLength = 0;
                if (file.exists()) {
                    long fileLength = file.length();
                    new StringBuilder().append("checkFileSkip file.length(): ").append(fileLength)
                            .append(", mFileOffset: ")
                            .append(fileOffset).append(", mSkipBytes: ").append(skipBytes).append(", rangeFrom: ")
                            .append(downloadPolicy
                                    .getRangeFrom());
                    // Counts local bytes beyond the requested start and the back-off, which are
                    // skipped from the stream so they are not written twice. For example, with
                    // rangeFrom 5000 and a 3000-byte file, getDownloadedPosition gives offset 5952
                    // and skip 2048, so diff is 3000 - 952 - 2048 = 0.
                    diffLength = fileLength - (fileOffset - Math.max(0, downloadPolicy.getRangeFrom())) - skipBytes;
                    diffLength = Math.max(0, diffLength);
                }

                new StringBuilder().append("checkFileSkip mIsRange: ").append(isRange).append(", diffLength: ")
                        .append(diffLength);

                if (diffLength > 0) {
                    skipFully(is, diffLength);
                }
            }

            // These bytes are already on disk. After the MD5 check in onReceiveResponse this is 0
            // and nothing is skipped.
            if (skipBytes > 0) {
                skipFully(is, skipBytes);
                skipBytes = 0;
            }

            byte[] buffer = new byte[bufLen];
            int rl = -1;
            // stopped is tested before every read, so a cancel ends the loop after the current
            // chunk at most.
            while (!stopped && (rl = is.read(buffer)) != -1) {
                if (!stopped) {
                    outputStream.write(buffer, 0, rl);
                } else {
                    continue;
                }
                downFileSize += rl;
                notifyProgress(rl);
            }
            new StringBuilder().append("thread: thread ").append(this).append(", mIsStop: ").append(stopped)
                    .append(", downFileSize: ").append(downFileSize);

            if (outputStream != null) {
                outputStream.flush();
            }

            // A cancelled download counts as a failure even if the stream had already ended.
            success = !stopped;

        } finally {
            // The output stream is closed and the connection disconnected here, so a retry opens a
            // new connection through initConnection.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }

            } catch (IOException e) {
            }
        }

        return success;
    }

    @Override
    public void cancel() {
        // Set first so that the read loop, retryAgain and the finally block of execute all see the
        // cancel.
        stopped = true;
        new StringBuilder().append("this: ").append(this).append(", stopDownload mIsStop: ").append(stopped)
                .append(", thead: ").append(this).append(",mHttpConn: ").append(connection);

        // Above API 18 the output is only flushed here, not closed; downloadFile's finally closes
        // it. The disconnect runs on a new thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long tm = System.currentTimeMillis();
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    new StringBuilder().append("stopDownload flush, time use: ").append(System.currentTimeMillis() - tm)
                            .append(", thread: ").append(this);
                    new StringBuilder().append("stopDownload close, time use: ").append(System.currentTimeMillis() - tm)
                            .append(", thread: ").append(this);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // net work 操作要在子线程
            new Thread(new Runnable() { // 断开连接
                        @Override
                        public void run() {
                            try {
                                if (connection != null) {
                                    connection.disconnect();

                                    // Nulling the field stops later code from using the dropped
                                    // connection. execute's finally reads a local copy for this
                                    // reason.
                                    connection = null;
                                }
                            } catch (Exception e) {
                                connection = null;
                            }
                        }
                    }).start();

        } else {
            try {
                // At API 18 and below, the disconnect runs on the calling thread, and its duration
                // is measured.
                if (connection != null) {
                    long tm = System.currentTimeMillis();
                    connection.disconnect();
                    long tm2 = System.currentTimeMillis();
                    connection = null;
                    new StringBuilder().append("thread: downloadStop, time use: ").append(tm2 - tm)
                            .append(", thread: ").append(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuilder().append("stopDownload() Exception : ").append(e.getMessage());
            }
        }
    }

    protected final HashMap<String, String> getRequestHeaders() {

        return requestHeaders;
    }

    /**
     * 获取当前下载文件已经完成的位置.
     * 
     * @return 下载文件的偏移量
     */
    long getDownloadedPosition() {
        // A negative rangeFrom counts as 0. For example, a 12048-byte file sets skipBytes 2048 and
        // returns 10000. A 1000-byte file sets 999 and returns 1. A missing or empty file returns
        // the start and leaves skipBytes unchanged.
        long startPos = Math.max(0, downloadPolicy.getRangeFrom());

        File orignalFile = new File(savePath);
        if (orignalFile.exists()) {
            long downSize = orignalFile.length();
            if (downSize > 0) { // 回退已下载文件末尾的一部分（最多2k），续传时跳过
                if (downSize > 2048) {
                    skipBytes = 2048;
                } else {
                    // Backing off by at most length minus 1 keeps the returned offset at least 1
                    // past the start.
                    skipBytes = (int) downSize - 1;
                }

                downSize -= skipBytes;
            }
            startPos += downSize;
        }

        new StringBuilder().append("getDownloadedPosition mFileStart: ").append(downloadPolicy.getRangeFrom())
                .append(", fileOffset: ").append(startPos);
        return startPos;
    }
}
