/*
 * Receives the profile from onProfile, or null when requestProfile finds no token.
 */
package com.qihoo.login;

import com.qihoo.m.model.UserInfo;

public interface DataListener {

	void onUserInfo(UserInfo info);
}
