// Stand-in for the Gigya socialize SDK's session (com.gigya.socialize; no registry serves this API).
package com.gigya.socialize;

public class GSSession {
    private final AccessToken token;

    public GSSession(AccessToken token) { this.token = token; }

    public boolean isValid() { return token != null && token.isValid(); }

    public String getToken() { return token == null ? null : token.getToken(); }
}
