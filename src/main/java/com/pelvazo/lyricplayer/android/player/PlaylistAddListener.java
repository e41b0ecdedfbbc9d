/*
 * Adds the song currently reported by an AbsPlayerActivity to a chosen playlist, creating the
 * playlist first when asked, then confirms with a toast.
 */
package com.pelvazo.lyricplayer.android.player;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.common.dialog.PlaylistSelectionListener;

final class PlaylistAddListener implements PlaylistSelectionListener {
	
	private final Context context;
	final AbsPlayerActivity activity;
	
	
	PlaylistAddListener( AbsPlayerActivity albumArtWatcher, Context ctx ){ 
		activity = albumArtWatcher;
		context = ctx;
	}
	
	/**
	 * A playlistId of -1 means a new list: createPlaylist is called with listName, and its
	 * returned id replaces -1 before the song is added.
	 */
	@Override
	public final void onPlaylistSelected(int playlistId, String listName)
	{
		// -1 means a new playlist has to be created first
		if(-1 == playlistId)
			playlistId = MediaStoreUtils.createPlaylist(context, listName);
		
		// Exactly one id, the activity's currentStatus.songId, is added per selection.
		int[] ids = new int[]{ activity.currentStatus.songId };
		MediaStoreUtils.addSongsToPlaylist(context, ids, playlistId);
		
		final Resources r = activity.getResources();
		// The count 1 is used both to pick the plural form and as the format argument.
		String toastMsg = r.getQuantityString(R.plurals.N_tracks_added_playlist, 1, 1);
		Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
	}
}
