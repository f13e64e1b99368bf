package com.qihoo.login;

/**
 * Receives onStateM results; no handler fires it.
 */
public abstract interface EndListener extends Callback {
	
}
