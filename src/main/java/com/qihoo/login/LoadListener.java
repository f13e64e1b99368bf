package com.qihoo.login;

/**
 * Receives onStateB results from handlers built by AuthManager.
 */
public abstract interface LoadListener extends Callback {
	
}
