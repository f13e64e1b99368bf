/*
 * Plain holder for OAuth credentials and identifiers returned after authorization.
 */
package com.qihoo.share.framework;

public final class OauthInfo {
	public String accessToken;
	public String refreshToken;
	public String expiresTime;
	public String uid;
	public String openId;
	public String authCode;
}
