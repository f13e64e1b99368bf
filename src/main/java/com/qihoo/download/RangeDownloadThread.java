/*
 * Writes a response stream into its own slice of a shared file. downloadFile seeks to the
 * inherited fileOffset, copies the stream in chunks and reports each chunk through notifyProgress.
 * It returns false if stopped was set before the end of the stream.
 */
package com.qihoo.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class RangeDownloadThread extends HttpDownloadThread {
    private long downloadedBytes;


    public RangeDownloadThread(String url, String savePath, int maxRetryTimes) {
        super(url, savePath, maxRetryTimes);
    }

    @Override
    protected final boolean downloadFile(InputStream is) throws IOException {
        RandomAccessFile out = null;
        boolean success = true;
        try {
            new StringBuilder("downloadFile() seek: ").append(fileOffset).append(", mFileStart: ").append(downloadPolicy.getRangeFrom()).append(", mFileEnd: ").append(downloadPolicy.getRangeEnd()).append(", mDownloadSize: ").append(downloadedBytes).append(", mIsStop: ").append(stopped).append(", id: ").append(threadIndex).append(", mSavePath: ").append(savePath);

            // Mode rwd writes each update of the file content synchronously, so the bytes are
            // written before they are counted as progress.
            out = new RandomAccessFile(savePath, "rwd");
            out.seek(fileOffset);
            byte[] buffer = new byte[10 * 1024];
            int size = 0;
            while (!stopped && (size = is.read(buffer)) != -1) {
                // Checked again after the read, so a chunk read after a stop is neither written
                // nor counted.
                if (!stopped) {
                    out.write(buffer, 0, size);
                    notifyProgress(size);
                    downloadedBytes += size;
                }
            }

            new StringBuilder("thread: ").append(this).append(", mIsStop: ").append(stopped);
            success = !stopped;
        } finally {
            try {
                if (out != null)
                    out.close();
                if (connection != null)
                    connection.disconnect();
            } catch (IOException e) {
            }
        }

        return success;
    }


    final long getDownloadedPosition() {
        // A negative range start counts as 0; e.g. rangeFrom 1000 with 500 bytes written gives
        // 1500.
        return Math.max(0, downloadPolicy.getRangeFrom()) + downloadedBytes;
    }
}
