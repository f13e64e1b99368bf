package com.qihoo.login;

/**
 * Receives onStateN results, such as those from shareLink's handler.
 */
public abstract interface ProgressListener extends Callback {
}
