/*
 * Enumerates the follow-list kinds MUSE, FAN and BOTH, with no fields or methods.
 */
package com.pelvazo.lyricplayer.android.listeners;

public enum ListenersTool$FollowUserType {
		MUSE,
		FAN,
		BOTH,
	}
