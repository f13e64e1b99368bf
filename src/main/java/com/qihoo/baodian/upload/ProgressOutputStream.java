/*
 * Passes writes through to the wrapped stream, keeps a running byte count, and reports the new
 * total to the listener after each write.
 */
package com.qihoo.baodian.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {

    private final ProgressListener listener;
    private long bytesWritten;

    public ProgressOutputStream(OutputStream stream,
                                ProgressListener listener) {
        super(stream);
        this.listener = listener;
        this.bytesWritten = 0L;
    }

    @Override
    public final void write(int value) throws IOException {
        this.out.write(value);
        this.bytesWritten = (1L + this.bytesWritten);
        this.listener.onProgress(this.bytesWritten);
    }

    @Override
    public final void write(byte[] buffer, int offset,
                            int length) throws IOException {
        // Overriding the array write forwards a whole chunk in one call and reports once. Writes
        // of 4096 and then 100 bytes report 4096 and then 4196. A failing write throws before the
        // count changes.
        this.out.write(buffer, offset, length);
        this.bytesWritten = (length + this.bytesWritten);
        this.listener.onProgress(this.bytesWritten);
    }
}
