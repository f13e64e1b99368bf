package com.qihoo.login;

/**
 * Receives onCaptchaChecked results, from checkCaptcha's handler.
 */
public abstract interface ProgressListener extends Callback {
}
