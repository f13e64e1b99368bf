package com.qihoo.login;

/**
 * Receives onStateL results from handlers built by AuthManager.
 */
public abstract interface CompleteListener extends Callback {
	
}
