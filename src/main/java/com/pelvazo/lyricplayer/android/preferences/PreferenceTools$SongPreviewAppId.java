package com.pelvazo.lyricplayer.android.preferences;

/**
 * Enumeration of apps that could provide media preview URLs
 */
public enum PreferenceTools$SongPreviewAppId
{
	/** Unknown or unspecified. */
	UNKNOWN,

	/** 7Digital.com */
	SEVEN_DIGITAL,

	/** Spotify.com */
	SPOTIFY;
}
