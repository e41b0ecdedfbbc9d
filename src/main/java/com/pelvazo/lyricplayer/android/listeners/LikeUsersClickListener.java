/*
 * Click handler that opens an AllLikeUsersActivity fragment for the Song tagged on the clicked
 * view. The fragment gets the song and its history id as arguments and is pushed onto the host's
 * navigator.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.os.Bundle;
import android.view.View;

import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.parser.SharedSong;
import com.pelvazo.lyricplayer.android.common.activity.AllLikeUsersActivity;
import com.pelvazo.lyricplayer.R;

final class LikeUsersClickListener implements
		View.OnClickListener {
	final SongHistoryActivity activity;

	
	LikeUsersClickListener(SongHistoryActivity act)
	{
		activity = act;
	}
	
	@Override
	public final void onClick(View v) {
		// The view must carry the Song as its default tag and a SharedSong under the R.id.root key,
		// because both are cast here and sharedSong.liked is read below.
		final Song song = (Song) v.getTag();
		final String songHistoryId = song.historyId;
		final SharedSong sharedSong = (SharedSong)v.getTag(R.id.root);
		final AllLikeUsersActivity likeFragment = new AllLikeUsersActivity();
		short prevLikeState = sharedSong.liked;
		Bundle args = new Bundle();
		args.putParcelable("song", song);
		args.putString("song_history_id", songHistoryId);
		likeFragment.setArguments(args);

		activity.getNavigator().pushFragment(likeFragment);
	}
}
