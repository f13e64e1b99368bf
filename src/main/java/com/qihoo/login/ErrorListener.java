package com.qihoo.login;

/**
 * Receives onStateH results; no handler fires it.
 */
public abstract interface ErrorListener extends Callback {
}
