/*
 * Builds the song state update broadcast: song id, offset and duration are always set, while the
 * player state is added only when the player is active.
 */
package com.pelvazo.common.intents;

import android.content.Intent;

public class SongStateUpdateIntent extends Intent {

	public SongStateUpdateIntent(String song_id, int position, int duration, boolean active,
			int status) {
		super("com.pelvazo.lyricplayer.SONG_STATE_UPDATE");
		
		final String EXTRA_SONG_ID = "com.pelvazo.lyricplayer.EXTERN_ID";
		putExtra(EXTRA_SONG_ID, song_id);
		
		final String EXTRA_SONG_OFFSET = "com.pelvazo.lyricplayer.SONG_OFFSET";
		putExtra(EXTRA_SONG_OFFSET, position);
		
		final String EXTRA_SONG_DURATION = "com.pelvazo.lyricplayer.SONG_DURATION";
		putExtra(EXTRA_SONG_DURATION, duration);
		
		// An inactive player sends no state extra, so receivers get whatever default they read
		// with.
		if (active) {
			final String EXTRA_PLAYER_STATE = "com.pelvazo.lyricplayer.PLAYER_STATE";
			putExtra(EXTRA_PLAYER_STATE, status);
		}
	}
}
