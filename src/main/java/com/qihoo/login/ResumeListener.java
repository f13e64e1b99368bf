package com.qihoo.login;

/**
 * Receives onStateK results, such as those from shareDescription's handler.
 */
public abstract interface ResumeListener extends Callback {
	
}
