package com.qihoo.login;

/**
 * Receives onStateE results, such as those from shareUrl's handler.
 */
public abstract interface StartListener extends Callback {
}
