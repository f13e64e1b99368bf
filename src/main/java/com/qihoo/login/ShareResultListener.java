/*
 * Callback that AuthManager calls, for each shareListeners entry, on onStateC.
 */
package com.qihoo.login;

public abstract interface ShareResultListener extends Callback {
}
