package com.qihoo.login;

/**
 * Receives the onStateF results of handlers built by AuthManager.
 */
public abstract interface TokenListener extends Callback {
}
