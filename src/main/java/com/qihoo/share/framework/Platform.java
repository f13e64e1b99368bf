/*
 * Enumerates the share targets that ShareManager.createShare maps to provider implementations.
 */
package com.qihoo.share.framework;

public enum Platform {
	QQ,QQZone,WXSession,WXTimeLine,Weibo,Sms
}
