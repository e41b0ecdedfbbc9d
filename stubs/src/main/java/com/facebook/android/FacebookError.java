// Stand-in for the old Facebook Android SDK v1 (com.facebook.android; no jar of it in any registry).
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) { super(message); }
}
