package com.qihoo.login;

import android.content.Context;

/**
 * Handler type 6. No screen starts a sign-in with it; a session stored under this type still
 * refreshes and logs out through the common requests of BaseLogin.
 */
public final class QihooLogin extends BaseLogin {
	public QihooLogin(Context context) {
		super(context);
	}
}
