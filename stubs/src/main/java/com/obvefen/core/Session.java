// Stand-in for the ObveFen rewards SDK's session holder (com.obvefen.core, not served by any registry).
package com.obvefen.core;

import com.obvefen.api.ObveFen;

public class Session {
    private static final Session sSession = new Session();
    private ObveFen mStarted;

    public static Session getSession() { return sSession; }

    public void start(ObveFen obveFen) { mStarted = obveFen; }

    public void stopSession() {
        if (mStarted != null) {
            ObveFen stopped = mStarted;
            mStarted = null;
            stopped.onStopped();
        }
    }
}
