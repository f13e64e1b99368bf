package com.qihoo.login;

/**
 * Receives the onNicknameSaved results of handlers built by AuthManager.
 */
public abstract interface TokenListener extends Callback {
}
