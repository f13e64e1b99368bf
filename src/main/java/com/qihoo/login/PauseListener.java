package com.qihoo.login;

/**
 * Receives onThumbSaved results, such as those from saveThumb's handler.
 */
public abstract interface PauseListener extends Callback {

}
