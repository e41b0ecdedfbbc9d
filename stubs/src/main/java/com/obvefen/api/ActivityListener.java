// Stand-in for the ObveFen rewards SDK (com.obvefen.api, not served by any registry).
package com.obvefen.api;

import java.util.Map;

public interface ActivityListener {

    enum UserAction {
        PORTAL_VIEWED(1), PORTAL_DISMISSED(2), ACHIEVEMENT_CLAIMED(3);

        private final int mCode;

        UserAction(int code) { mCode = code; }

        public int getCode() { return mCode; }
    }

    boolean shouldAutopresentActivity(ObveFen session);
    void onUnavailable(ObveFen session);
    void onPresented(ObveFen session);
    void onDismissed(ObveFen session);
    void onUserAction(ObveFen session, UserAction action, Map<String, String> params);
}
