// Stand-in for the ObveFen rewards SDK (com.obvefen.api, not served by any registry).
package com.obvefen.api;

public interface SessionListener {
    void onSessionStarted(ObveFen session);
    void onSessionFailed(ObveFen session, int errorCode);
    void onSessionStateChanged(ObveFen session, ObveFen.State state);
    void onUserUpdated(ObveFen session, User user);
}
