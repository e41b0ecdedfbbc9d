// Stand-in for the ObveFen rewards SDK's user (com.obvefen.core, not served by any registry).
// Plain: an offline user with no unclaimed achievements.
package com.obvefen.core;

import com.obvefen.api.User;

public class UserImpl implements User {
    private int mUnclaimedAchievementCount;

    @Override
    public int getUnclaimedAchievementCount() { return mUnclaimedAchievementCount; }

    public String toJSON() {
        return "{\"unclaimedAchievementCount\":" + mUnclaimedAchievementCount + "}";
    }
}
