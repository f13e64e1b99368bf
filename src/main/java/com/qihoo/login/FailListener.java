package com.qihoo.login;

/**
 * Gets onCaptchaSent results, and the errorCode -1 result for bad requestCaptcha arguments.
 */
public abstract interface FailListener extends Callback {
}
