package com.qihoo.login;

/**
 * Receives onStateM results, such as those from shareFile's handler.
 */
public abstract interface EndListener extends Callback {
	
}
