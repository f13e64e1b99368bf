package com.qihoo.login;

/**
 * Receives onRegistered results from handlers built by AuthManager.
 */
public abstract interface LoadListener extends Callback {
	
}
