/*
 * The session as the stored user sees it: a source of signed profile picture URLs. UserSession2
 * is one.
 */
package com.pelvazo.common.twapi;

public interface TwapiSession {
	String getProfilePicUrl(String uuid, AvatarSize sizePreference);
}
