/*
 * A token pair the service hands out for a user (the token exchange and OAuth token replies):
 * token, secret and the user id they belong to.
 */
package com.pelvazo.common.twapi.model;

public class AccessToken {
    private String mToken;
    private String mSecret;
    private String mUserId;

    public String getToken() { return mToken; }
    public void setToken(String token) { mToken = token; }
    public String getSecret() { return mSecret; }
    public void setSecret(String secret) { mSecret = secret; }
    public String getUserId() { return mUserId; }
    public void setUserId(String userId) { mUserId = userId; }
}
