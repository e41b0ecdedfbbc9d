package com.pelvazo.lyricplayer.android.fragments;

/**
 * PLAYER and PLAYER_PREFERENCE_ONLY let the caller tie the screen-on state to the player.
 */
public interface KeepBacklight {
	
	enum Mode {
		NONE,
		PLAYER,
		PLAYER_PREFERENCE_ONLY,
		ALWAYS
	}
	/**
	 * Determine, if the Screen should stay on.
	 * @return one mode
	 */
	Mode getFragmentBacklightMode();
}
