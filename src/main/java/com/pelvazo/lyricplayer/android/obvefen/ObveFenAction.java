/*
 * Enumerates the actions that can be logged through ObveFenHelper.logAction, each constant
 * carrying a fixed key string.
 */
package com.pelvazo.lyricplayer.android.obvefen;

/**
 * List of valid actions.
 */
public enum ObveFenAction {
	
	LOGIN("login_"),
	LOGIN_PELVAZO("login_pelvazo"),
	LOGIN_FACEBOOK("login_facebook"),
	LOGIN_TWITTER("login_twitter"),
	
	COMMUNITY_FRIENDS_INVITE("community_friends_invite"),
	COMMUNITY_SONG_LIKE("community_song_like"),
	COMMUNITY_SONG_RESHARE("community_song_reshare"),
	COMMUNITY_SONG_COMMENT("community_song_comment"),
	
	MUSIC_SONG_SYNC("music_song_sync"),
	MUSIC_SONG_TAGEDITOR("music_song_tageditor"),
	
	SONG_ID("song_id"),
	
	SHARE_LYRIC_ART("share_lyric_art"),
	
	SCREEN_COMMUNITY("screen_community"),
	
	;
	
	private String mName;
	
	private ObveFenAction(String name) {
		mName = name;
	}
	
	/**
	 * Returns the key string, not the constant name, so list labels and anything printing an
	 * action show the key.
	 */
	public String toString() {
		return mName;
	}
}
