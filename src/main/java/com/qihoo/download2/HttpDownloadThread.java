/*
 * Downloads one URL over HTTP into savePath, resuming from the bytes already on disk, and reports
 * progress, success or failure through the base class. execute builds a GET with a Range header
 * taken from getDownloadedPosition and checks the status. A 200 or 206 body that is not text goes
 * to onReceiveResponse and is then streamed by downloadFile; a small text page is scanned for a
 * meta refresh URL instead. The finally block turns errorCode into one outcome: success, a retry
 * through retryAgain (which sleeps and calls execute again), or failure. cancel may run on another
 * thread at any time; it sets stopped, which each later step checks, and closes the stream and the
 * connection.
 */
package com.qihoo.download2;

import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Http download,with retry strategy,support http redirect
 */
public class HttpDownloadThread extends DownloadThread {
    /**
     * Replaced on every attempt. cancel() may disconnect it and set it to null from another thread.
     */
    protected HttpURLConnection connection = null;
    /**
     * Set by cancel() from another thread. The read loop, retryAgain and execute's finally
     * block all check it.
     */
    protected volatile boolean stopped = false;
    /**
     * Absolute byte offset the current request starts at: startPosition plus the bytes on disk,
     * less skipBytes. onReceiveResponse zeroes it on a 200 and adds it to the content length to
     * get the total size.
     */
    protected long fileOffset;

    /**
     * Opened by downloadFile and shared with cancel(), which may flush and close it from another
     * thread.
     */
    private FileOutputStream fileOutput = null;

    /**
     * Retry strategy
     */
    protected int maxRetries = 0;
    /**
     * Length to skip for download break point resume
     */
    private int skipBytes = 0;
    /**
     * Caller-supplied request headers, added on every attempt by initConnection.
     */
    private HashMap<String, String> headers;
    /**
     * Counts attempts across recursive execute calls and is not reset here, so maxRetries
     * bounds the whole life of the thread.
     */
    private int retryCount;
    /**
     * When it reports stopped, a failure with code 2 is not retried.
     */
    protected Stoppable downloadConfig;

    /**
     * retryCount starts at 0, so with maxRetries 0 the first retryable failure already fails with
     * code 6.
     */
    public HttpDownloadThread(String url, String savePath, int maxRetries) {
        super(url, savePath);
        this.maxRetries = maxRetries;
        StringBuilder sb = new StringBuilder();
        sb.append("HttpDownloadThread create: ");
        sb.append(this);
        sb.append(", downloadUrl: ");
        sb.append(url);
        sb.append(", savePath: ");
        sb.append(savePath);
        sb.append(", maxRetryTimes: ");
        sb.append(maxRetries);
    }

    /**
     * Reads the whole stream into memory, decodes it with the platform default charset, and
     * returns the url of the first meta tag whose http-equiv is refresh (compared ignoring case),
     * or null. The pattern needs http-equiv before content, and the closing quote and bracket
     * right after content's value. The text ';url=' is matched case-sensitively. Any exception is
     * printed and null is returned.
     */
    private static String extractRedirectUrl(InputStream is) {
        String url = null;
        try {
            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (; ;) {
                    int i = is.read();
                    if (i == -1) {
                        break;
                    }
                    baos.write(i);
                }

                String metaText = new String(baos.toByteArray());
                Pattern metap = Pattern.compile("(<meta.+?http-equiv=\"(.+?)\".+?content=\"(.+?)\">)");
                Matcher metam = metap.matcher(metaText);
                while (metam.find()) {
                    String equive = metam.group(2);
                    String contents;
                    if (equive != null && equive.equalsIgnoreCase("refresh")) {
                        contents = metam.group(3);
                        if (contents != null && contents.indexOf(";url=") >= 0) {
                            // Takes the text after ";url=": content "0;url=X" gives "X".
                            url = contents.substring(contents.indexOf(";url=") + 5);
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

    private void initConnection() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("initConnection this: ");
            sb.append(this);
            sb.append(", download url: ");
            sb.append(url);

            // A new connection is built on each attempt, so a url changed by a meta refresh is
            // used on the retry.
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection != null) {
                final String HTTP_METHOD = "GET";
                connection.setRequestMethod(HTTP_METHOD);
                connection.setDoInput(true);
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(60 * 1000);
                // setFollowRedirects is a static setting and applies to every HttpURLConnection in
                // the process, not only to this one.
                HttpURLConnection.setFollowRedirects(true);

                HashMap<String, String> headers = getHeaders();
                if (headers != null) {
                    Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        StringBuilder sb1 = new StringBuilder();
                        sb1.append(entry.getKey());
                        sb1.append(": ");
                        sb1.append(entry.getValue());
                        connection.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                // Reading the file length here also sets skipBytes when the file holds more than 3
                // bytes.
                fileOffset = getDownloadedPosition();

                final String HTTP_RANGE = "Range";
                // Example: startPosition 0 and a 1000-byte file give offset 997 and 'bytes=997-';
                // with endPosition 4999 the header becomes 'bytes=997-4999'.
                String RANGE = "bytes=" + fileOffset + "-";
                if (endPosition > 0) {
                    RANGE += String.valueOf(endPosition);
                }
                // setRequestProperty replaces any Range entry already added from the headers map
                // above.
                connection.setRequestProperty(HTTP_RANGE, RANGE);

                sb = new StringBuilder();
                sb.append("setStartDownloadPostion this: ");
                sb.append(this);
                sb.append(", range: ");
                sb.append(RANGE);
                sb.append(", mFileOffset: ");
                sb.append(fileOffset);
                sb.append(", mFileStart: ");
                sb.append(startPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null connection makes execute fail with code 6 without retrying.
            connection = null;
            StringBuilder sb = new StringBuilder();
            sb.append("initConnection() Exception : ");
            sb.append(e.getMessage());
        }
    }

    /**
     * Returns false when no download config is set.
     */
    private boolean isDownloadConfigStopped() {
        return downloadConfig != null && downloadConfig.isStopped();
    }

    /**
     * Sleeps one second on this thread, then restarts by recursion, so each retry adds a stack
     * frame up to maxRetries. If cancel() lands during the sleep, nothing is restarted or reported.
     */
    private void retryAgain() {
        StringBuilder sb = new StringBuilder();
        sb.append("retryAgain() ");
        sb.append("this: ");
        sb.append(this);
        sb.append(", mIsStop: ");
        sb.append(stopped);
        sb.append(", mRetryedTime: ");
        sb.append(retryCount);

        if (retryCount < maxRetries) {// failure retry
            retryCount ++;
            // sleep one second
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!stopped) {
                execute();
            }
        } else {// Max retried,error
            errorCode = 6;
            notifyFailed();
        }
    }

    /**
     * One download attempt. A missing connection or savePath fails at once with code 6. Otherwise
     * the finally block picks the outcome from errorCode, unless stopped is set, in which case
     * nothing is reported.
     */
    @Override
    protected void execute() {
        StringBuilder sb = new StringBuilder();
        sb.append("startDownload ");
        sb.append("this: ");
        sb.append(this);
        sb.append(", mIsStop: ");
        sb.append(stopped);

        initConnection();

        if (connection == null || savePath == null) {
            errorCode = 6;
            notifyFailed();
        } else {
            try {
                connection.connect();
                int responseCode = connection.getResponseCode();

                sb = new StringBuilder();
                sb.append("startDownload() this: ");
                sb.append(this);
                sb.append(", responseCode: ");
                sb.append(responseCode);

                Map<String, List<String>> headers = connection.getHeaderFields();
                if (headers != null) {
                    sb = new StringBuilder();
                    sb.append("startDownload() ");
                    sb.append("Return header: ");
                    sb.append(headers.toString());

                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_PARTIAL:
                            // ok
                            boolean downloadResult;
                            String contentType = connection.getContentType();
                            // Any content type containing 'text', such as text/html, is treated as
                            // a page rather than file data and is never written to savePath.
                            boolean isText = contentType != null && contentType.contains("text");
                            if (isText) {
                                // a small text page may carry a meta refresh redirect
                                if (connection.getContentLength() < 0x1400) {
                                    InputStream isContent = connection.getInputStream();
                                    String newUrl = extractRedirectUrl(isContent);
                                    isContent.close();
                                    sb = new StringBuilder();
                                    sb.append("startDownload getRedirectUrl() this: ");
                                    sb.append(this);
                                    sb.append(", url: ");
                                    sb.append(newUrl);

                                    if (!TextUtils.isEmpty(newUrl)) {
                                        if (connection != null) {
                                            connection.disconnect();
                                        }
                                        url = newUrl;
                                        errorCode = 12;
                                        // The return still runs the finally block, which sees code
                                        // 12 and calls retryAgain, so the next attempt requests
                                        // the new url. This uses up one retry.
                                        return;
                                    }
                                }
                                // A text page with no refresh URL ends as code 6 and is not
                                // retried.
                                downloadResult = false;
                            } else {
                                onReceiveResponse(connection);
                                // For a full response, onReceiveResponse deletes savePath before
                                // downloadFile appends to it.
                                downloadResult = !stopped ? downloadFile() : false;
                            }

                            if (!downloadResult) {
                                errorCode = 6;
                            } else {
                                errorCode = -1;
                            }
                            break;
                        // A 502 and, through default, any other status such as 404 or 416 give
                        // code 2. That code is retried while retries remain and downloadConfig
                        // does not report stopped.
                        case HttpURLConnection.HTTP_BAD_GATEWAY:
                            errorCode = 2;
                            break;
                        // 301 and 302 that were not followed automatically fail.
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                            errorCode = 6;
                            break;
                        default:
                            errorCode = 2;
                            break;
                    }
                } else {
                    errorCode = 2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                sb = new StringBuilder();
                sb.append("startDownload ");
                sb.append("Exception ");
                sb.append("mIsStop: ");
                sb.append(stopped);
                sb.append(", e.getMessage(): ");
                sb.append(e.getMessage());

                if (!stopped) {
                    // Errors are classified by the text of the class name plus the message. For
                    // example, 'class java.net.SocketTimeoutException:...' contains 'java.net' and
                    // gets code 2, which is retried. ENETUNREACH is kept out of that group and
                    // falls through to the later checks.
                    String errorStr = e.getClass().toString() + ":" + e.getMessage() + "  ";
                    if ((errorStr.contains("java.net") || errorStr.contains("unexpected end of stream"))
                            && !errorStr.contains("ENETUNREACH")) {
                        errorCode = 2;
                    } else if (errorStr.contains("ENOSPC")) {
                        errorCode = 5;
                    } else if (errorStr.contains("ENOENT")) {
                        errorCode = 4;
                    } else {
                        errorCode = 6;
                    }
                }
            } finally {
                // Copied to a local because cancel() may set the field to null on another thread
                // between the check and the call.
                HttpURLConnection conn = connection;
                if (conn != null) {
                    conn.disconnect();
                }
                sb = new StringBuilder();
                sb.append("this: ");
                sb.append(this);
                sb.append(", startDownload over need retry??? ");
                sb.append("mIsStop: ");
                sb.append(stopped);
                sb.append(", mErrorCode: ");
                sb.append(errorCode);

                // Only code 12, and code 2 while downloadConfig does not report stopped, are
                // retried. Every other code becomes 6 and fails.
                if (!stopped) {
                    if (errorCode == -1) {
                        notifySuccess();
                    } else if (errorCode == 12
                            || (errorCode == 2 && !isDownloadConfigStopped())) {
                        // retryAgain runs inside this finally block and may call execute again, so
                        // the whole retry chain completes before the first execute returns.
                        retryAgain();
                    } else {
                        errorCode = 6;
                        notifyFailed();
                    }
                } else {
                    sb = new StringBuilder();
                    sb.append("user stop downlaodFile, mIsStop: ");
                    sb.append(stopped);
                }
            }
        }
    }

    /**
     * Report progress, discard data if stopped
     */
    @Override
    protected final void notifyProgress(long size) {
        // Progress arriving after cancel() is dropped, so observers see no bytes past the stop.
        if (!stopped) {
            super.notifyProgress(size);
        }
    }

    public final void setDownloadConfig(Stoppable config) {
        downloadConfig = config;
    }

    public final void setHeaders(HashMap<String, String> headerMap) {
        headers = headerMap;
    }

    /**
     * Stop download, close connection and stream
     */
    @Override
    public void cancel() {
        // stopped is set first so the read loop ends and execute's finally sends no result.
        // Closing fileOutput can make a pending write throw; execute catches that without
        // setting an error code.
        StringBuilder sb = new StringBuilder();
        sb.append("this: ");
        sb.append(this);
        sb.append(", stopDownload mIsStop: ");
        // The assignment inside append is what sets stopped, so this log line cannot be removed
        // without moving the assignment.
        sb.append(stopped = true);
        sb.append(", thead: ");
        sb.append(this);
        sb.append(",mHttpConn: ");
        sb.append(connection);

        // On API 18 and below, only the connection is disconnected, on the calling thread, and
        // fileOutput is left for downloadFile's finally block to close.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // For Android 4.4 and above, disconnect in another thread.
            try {
                if (fileOutput != null) {
                    fileOutput.flush();
                    fileOutput.close();
                    fileOutput = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (connection != null) {
                            connection.disconnect();
                            connection = null;
                        }
                    } catch (Exception e) {
                        connection = null;
                    }
                }
            }).start();
        } else {
            try {
                if (connection != null) {
                    final long beginTime1 = System.currentTimeMillis();
                    connection.disconnect();
                    final long endTime1 = System.currentTimeMillis();

                    connection = null;
                    sb = new StringBuilder();
                    sb.append("thread: downloadStop, time use: ");
                    sb.append(endTime1 - beginTime1);
                    sb.append(", thread: ");
                    sb.append(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sb = new StringBuilder();
                sb.append("stopDownload() Exception : ");
                sb.append(e.getMessage());
            }
        }
    }

    /**
     * Reports sizes through notifyResponse. For a full (non-206) response it then deletes
     * savePath, so downloadFile's append starts from an empty file. An IOException is printed and
     * swallowed, and execute still goes on to downloadFile.
     */
    private void onReceiveResponse(HttpURLConnection httpUrlConnection) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("onReceiveResponse ");
            sb.append("thread: ");
            sb.append(this);
            sb.append(", ");
            sb.append("Return header: ");
            sb.append(httpUrlConnection.getHeaderFields().toString());

            int responseCode = httpUrlConnection.getResponseCode();

            long fileLength = 0;
            sb = new StringBuilder();
            sb.append("responseCode: ");
            sb.append(responseCode);
            sb.append(", mDownloadUrl: ");
            sb.append(url);

            fileLength = httpUrlConnection.getContentLength();
            String contentType = httpUrlConnection.getContentType();
            sb = new StringBuilder();
            sb.append("content type: ");
            sb.append(contentType);
            sb.append(", fileLength: ");
            sb.append(fileLength);

            // A 200 carries the whole file from byte 0, so the resume offset and the skipped bytes
            // no longer apply.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 206 is partial content , so use startPosition
                startPosition = 0;
                fileOffset = 0;
                skipBytes = 0;
            }

            long totalSize = 0;
            // Example for a 206: fileOffset 997, Content-Length 4003 and skipBytes 3 give
            // totalSize 5000 and fileLength 4000, the bytes that will be new on disk. A length of
            // -1 leaves both at 0 unless Content-Range supplies the total.
            if (fileLength - skipBytes > 0) {
                totalSize = fileOffset + fileLength;
                fileLength -= skipBytes;
            } else {
                fileLength = 0;
            }

            sb = new StringBuilder();
            sb.append("onLengthReturned ");
            sb.append("mFileOffset: ");
            sb.append(fileOffset);
            sb.append(", contentLength: ");
            sb.append(fileLength);
            sb.append(", totalSize: ");
            sb.append(totalSize);

            // Totally content-length for call back
            final String CONTENT_RANGE = "Content-Range";
            // "bytes 1000-4999/5000" splits at "/" into a total of 5000, which overrides the sum
            // above. A non-numeric total, such as "*", leaves the sum in place.
            String contentRange = httpUrlConnection.getHeaderField(CONTENT_RANGE);
            if (contentRange != null) {
                final String divide = "/";
                String[] strs = contentRange.split(divide);
                if (strs != null && strs.length > 1) {
                    try {
                        totalSize = Long.parseLong(strs[1]);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            ResponseInfo responseInfo = new ResponseInfo(fileLength, totalSize, responseCode == HttpURLConnection.HTTP_PARTIAL);
            notifyResponse(responseInfo);
            // Runs after notifyResponse, so observers learn the sizes before the old file is
            // removed.
            if (!responseInfo.isPartial()) {
                File targetFile = new File(savePath);
                if (targetFile.exists()) {
                    targetFile.delete();
                    sb = new StringBuilder("responseCode is 200, delete temp file : ");
                    sb.append(targetFile.getAbsolutePath());
                    sb.append(", skip: ");
                    sb.append(skipBytes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("onReceiveResponse() Exception : ");
            sb.append(e.getMessage());
        }
    }


    protected final HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Backs off 3 bytes when the file holds more than 3, so the server resends bytes already on
     * disk and downloadFile skips them before appending. Example: startPosition 0 and a 1000-byte
     * file give 997 with skipBytes 3. A file of 3 bytes or less is counted in full, and skipBytes
     * is left as it was.
     */
    long getDownloadedPosition() {
        long fileOffset = startPosition;

        File file = new File(savePath);
        if (file.exists()) {
            long fileSize = file.length();
            if (fileSize > 3) {
                skipBytes = 3;
                fileSize -= skipBytes;
            }
            fileOffset += fileSize;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("getDownloadedPosition ");
        sb.append("mFileStart: ");
        sb.append(startPosition);
        sb.append(", fileOffset: ");
        sb.append(fileOffset);

        return fileOffset;
    }

    /**
     * 写文件
     */
    protected boolean downloadFile() throws IOException {
        long downFileSize = 0;
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        sb.append("downloadFile() ");
        sb.append("skip: ");
        sb.append(skipBytes);

        try {
            is = connection.getInputStream();
            // Opened in append mode: on a 206 the new bytes follow the existing file, and on a 200
            // the file has already been deleted.
            fileOutput = new FileOutputStream(savePath, true);

            if (skipBytes > 0) {
                // Discards the resent bytes that are already in the file, then clears skipBytes.
                is.skip(skipBytes);
                skipBytes = 0;
            }

            final int BUFFER_SIZE = 10 * 1024;
            byte buffer[] = new byte[BUFFER_SIZE];
            // Each read passes its chunk length to notifyProgress, which is a delta rather than a
            // running total.
            while (!stopped && ((downFileSize = is.read(buffer)) != -1)) {
                // Checked again because cancel() can run between the read and the write.
                if (!stopped) {
                    fileOutput.write(buffer, 0, (int) downFileSize);
                    notifyProgress(downFileSize);
                }
            }

            sb = new StringBuilder();
            sb.append("thread: thread ");
            sb.append(this);
            sb.append(", ");
            sb.append("mIsStop: ");
            sb.append(stopped);
            sb.append(", downFileSize: ");
            sb.append(downFileSize);

            if (fileOutput != null) {
                fileOutput.flush();
            }

            // True only when the stream ended without cancel(); a stop in the middle of the stream
            // returns false.
            return !stopped;
        } finally {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
            }
        }
    }
}
