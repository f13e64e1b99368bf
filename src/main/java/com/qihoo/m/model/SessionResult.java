/*
 * Adds token and secret strings to AuthResult; AccessTokenRequest fills it through Gson.
 */
package com.qihoo.m.model;

public final class SessionResult extends AuthResult {

    public String token;
    public String secret;

}
