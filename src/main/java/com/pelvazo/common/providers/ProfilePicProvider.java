/*
 * Something that can give the url of a user's profile picture.
 */
package com.pelvazo.common.providers;

public interface ProfilePicProvider {
    String getProfilePic();
}
