/*
 * AuthManager calls every registered listener, in the order added by addListener, on onResult.
 */
package com.qihoo.login;

public abstract interface ResponseListener extends Callback {
}
