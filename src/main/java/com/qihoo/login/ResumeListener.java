package com.qihoo.login;

/**
 * Receives onSignatureSaved results, such as those from saveSignature's handler.
 */
public abstract interface ResumeListener extends Callback {
	
}
