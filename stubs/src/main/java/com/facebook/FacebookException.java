// Stand-in for the Facebook Android SDK 3.x (com.facebook; AAR-only, no jar in any registry).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) { super(message); }
}
