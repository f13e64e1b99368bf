/*
 * Multipart body that reports upload progress by wrapping the output stream in writeTo.
 * setListener must be called first, because the wrapper calls the listener on every write without
 * checking for null.
 */
package com.qihoo.baodian.upload;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public final class ProgressHttpEntity extends MultipartEntity {

    private ProgressListener listener;

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public final void writeTo(OutputStream stream) throws IOException {
        super.writeTo(new ProgressOutputStream(stream,
                this.listener));
    }
}
