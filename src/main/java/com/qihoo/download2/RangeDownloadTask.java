/*
 * Download thread that writes its response body into a shared file at its own offset, so several
 * range threads can fill different parts of one temp file. It reads in 10 KB chunks, writes each
 * chunk, reports its byte count as progress and tracks the total so getDownloadedPosition can give
 * the absolute file position.
 */
package com.qihoo.download2;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class RangeDownloadTask extends HttpDownloadThread {

    public RangeDownloadTask(String url, String savePath, int maxRetries) {
        super(url, savePath, maxRetries);
    }

    // used for calculate downloaded position
    private long downloadSize;

    /**
     * E.g. a segment starting at 31457280 that has read 10240 bytes reports 31467520.
     */
    @Override
    long getDownloadedPosition() {
        return this.startPosition + this.downloadSize;
    }

    /**
     * @return false, if stopped
     *         true, if the stream was read to the end
     */
    @Override
    protected boolean downloadFile() throws IOException {
        InputStream stream = null;
        RandomAccessFile raf = null;
        try {
            new StringBuilder().append("downloadFile() seek: ").append(
                    fileOffset).append(", mFileStart: ").append(startPosition).append(
                    ", mFileEnd: ").append(endPosition).append(", mDownloadSize: ").append(
                    downloadSize).append(", mIsStop: ").append(stopped).append(", id: ")
                    .append(threadIndex).append(", mSavePath: ").append(savePath);

            stream = connection.getInputStream();
            // Mode rwd writes every content update synchronously to storage, and seeking to
            // fileOffset places this thread's bytes in the file.
            raf = new RandomAccessFile(savePath, "rwd");
            raf.seek(fileOffset);

            byte[] buffer = new byte[10240];
            while (!stopped) {
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                // Rechecked after the blocking read, so a cancel during the read drops that chunk
                // instead of writing it.
                if (!stopped) {
                    raf.write(buffer, 0, read);
                    super.notifyProgress(read);
                    downloadSize += read;
                }
            }
            new StringBuilder().append("thread: ").append(this)
                    .append(", mIsStop: ").append(stopped);
            return !stopped;
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                if (stream != null) {
                    stream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
            }
        }
    }
}
