/*
 * Callback that receives the running total of bytes written so far, not each increment.
 */
package com.qihoo.baodian.upload;

public abstract interface ProgressListener {
    abstract void onProgress(long bytesWritten);
}
