package com.qihoo.login;

/**
 * Receives onPasswordRetrieved results, from retrievePassword's handler.
 */
public abstract interface StartListener extends Callback {
}
