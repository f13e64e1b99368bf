package com.qihoo.login;

/**
 * Receives onStateJ results, such as those from shareTitle's handler.
 */
public abstract interface PauseListener extends Callback {

}
