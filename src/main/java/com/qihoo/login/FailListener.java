package com.qihoo.login;

/**
 * Gets onStateD results, and the errorCode -1 result for bad share arguments.
 */
public abstract interface FailListener extends Callback {
}
