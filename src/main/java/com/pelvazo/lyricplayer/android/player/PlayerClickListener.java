/*
 * Click handler that moves an AbsLyricFullScreenActivity's lyric view to the player's current
 * playback position.
 */
package com.pelvazo.lyricplayer.android.player;

import android.view.View;

// click on the lyrics: move the lyric view to the current playback position
final class PlayerClickListener implements View.OnClickListener {

	final AbsLyricFullScreenActivity lyricActivity;
	
	PlayerClickListener(final AbsLyricFullScreenActivity la) {
		lyricActivity = la;
	}
	
	@Override
	public final void onClick(View v)
	{
		// only when a lyric is selected and playback is seekable
		if(lyricActivity.lyricView.isLyricSelected() && lyricActivity.playerConnection.getStatus().isSeekable())
		{
			// The position is read from a fresh status only after both checks pass; if no lyric is
			// selected or playback is not seekable, nothing happens.
			int pos = lyricActivity.playerConnection.getStatus().getCurrentPosition(); 
			lyricActivity.lyricView.setCurrentPosition(pos);
		}
	}
}
