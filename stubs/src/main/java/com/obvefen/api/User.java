// Stand-in for the ObveFen rewards SDK (com.obvefen.api, not served by any registry).
package com.obvefen.api;

public interface User {
    int getUnclaimedAchievementCount();
}
