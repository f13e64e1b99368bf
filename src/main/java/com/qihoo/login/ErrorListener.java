package com.qihoo.login;

/**
 * Receives onStateH results, such as those from shareImageAndTitle's handler.
 */
public abstract interface ErrorListener extends Callback {
}
