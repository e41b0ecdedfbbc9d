// Stand-in for the Facebook Android SDK 3.x (com.facebook; AAR-only, no jar in any registry).
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() { return this == OPENED || this == OPENED_TOKEN_UPDATED; }

    public boolean isClosed() { return this == CLOSED_LOGIN_FAILED || this == CLOSED; }
}
