package com.qihoo.baodian.upload;

import java.io.OutputStream;

/**
 * Wraps the stream at write time so the listener sees the running byte count of the body.
 */
public final class ProgressHttpEntity extends org.a.a.a.a.g {

    private ProgressListener listener;

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public final void writeTo(OutputStream stream) {
        super.writeTo(new ProgressOutputStream(stream,
                this.listener));
    }
}
