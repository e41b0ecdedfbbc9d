/*
 * Something that can give the profile (id, name, picture) of a user.
 */
package com.pelvazo.common.providers;

import com.pelvazo.common.model.UserProfile;

public interface UserProfileProvider {
    UserProfile getUserProfile();
}
