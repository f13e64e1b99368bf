/*
 * Receives login changes; both implementers shown treat a null user as logged out.
 */
package com.qihoo.baodian.search;

import com.qihoo.m.model.UserInfo;

public interface EventListener {

	public void onEvent(UserInfo userInfo);
}
