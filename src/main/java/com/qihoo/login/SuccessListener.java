/*
 * Callback for onStateI, called after the result is stored if its errorCode is 0.
 */
package com.qihoo.login;

public abstract interface SuccessListener extends Callback {
	
}
