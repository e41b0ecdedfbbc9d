/*
 * The user's stored Tumblr link (the Tumblr settings reply): the Tumblr user name and the token
 * pair the service keeps for it.
 */
package com.pelvazo.common.twapi.model;

public class TumblrSettings {
    private String mUsername;
    private String mToken;
    private String mSecret;

    public String getUsername() { return mUsername; }
    public void setUsername(String username) { mUsername = username; }
    public String getToken() { return mToken; }
    public void setToken(String token) { mToken = token; }
    public String getSecret() { return mSecret; }
    public void setSecret(String secret) { mSecret = secret; }
}
