package com.qihoo.login;

/**
 * Receives onPasswordChanged results from handlers built by AuthManager.
 */
public abstract interface CompleteListener extends Callback {
	
}
