/*
 * Handles the song-id screen's button. In the not-found state it shows a thank-you toast and
 * resets the activity; in every other state it starts recording again. It reads state from, and
 * calls back into, the SongIdActivity given at construction.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.view.View;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.lyricplayer.R;

/**
 * Click listener that either acknowledges a "not found" result or
 * starts recording again, depending on the song id state.
 */
final class SongIdClickListener implements View.OnClickListener {
	final SongIdActivity songIdActivity;

	SongIdClickListener(SongIdActivity songIdActivity) {
		this.songIdActivity = songIdActivity;
	}

	@Override
	public final void onClick(View v) {

    	// state must be non-null here, because name() is called on it before the comparison below.
    	Log.info("SongIdActivity::btn: st=" + songIdActivity.state.name());

        // Only FAILED_NOT_FOUND takes the reset path; every other value of state calls
        // startRecording.
        if(songIdActivity.state == SongIdActivity.State.FAILED_NOT_FOUND) {

        	// thank the user, then reset
        	Toast.makeText(
                    songIdActivity.getActivity(), songIdActivity.getString(R.string.songid_not_found_thanks),
                    Toast.LENGTH_LONG).show();

        	songIdActivity.resetState();
        }
        else {

        	songIdActivity.startRecording();
        }
	}
}
