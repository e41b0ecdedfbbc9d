/*
 * Builds and runs the context menu for one song. getSongActions lists action string ids: play, add
 * to playlist, ringtone and delete only when the song is on the device, and find lyrics and album
 * art always. performSongAction takes one of those ids back and acts on it through a ListenerSong
 * wrapper. Playlist choice and delete confirmation are handed to AddToPlaylistCallback,
 * DeleteSongRunnable and DeleteCancelRunnable, which keep the activity and the song.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.ResourceEntry;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.community.SongSearchResultsActivity;
import com.pelvazo.lyricplayer.android.library.DialogExportAndAttachAlbumArt;

import java.util.ArrayList;

/**
 * Handles a menu of context actions specific to a {@link Song}.
 * 
 */
public final class SongActionsHelper
{
	/**
	 * Performs the action specified.
	 * @param activity to interact with
	 * @param where source of the request
	 * @param resourceId string resource id of the action
	 * @param song 
	 */
	public void performSongAction(final MainTabbedActivity activity, final Context where, int resourceId, Song song)
	{
		ListenerSong ls = new ListenerSong(song);
		ls.isLocal(activity);

		// The id is matched by an if-chain; an id not listed here does nothing.
		if (resourceId == R.string.add_to_playlist)
		{
			Log.debug("Adding " + ls.getLocalId() + " to playlist...");
			// Only an on-device song opens the chooser, since adding uses its local id; otherwise
			// the request is ignored.
			if (ls.isLocal(activity))
				new AddToPlaylistDialog(where, new AddToPlaylistCallback(this, activity, ls)).showPlaylistChooser();
		}
		else if (resourceId == R.string.set_as_ringtone)
		{
			// A non-null return from setRingtone counts as success, and the success toast
			// includes the song title.
			boolean wasSet = MediaStoreUtils.setRingtone(activity, ls.getLocalId()) != null;
			Toast.makeText(activity, 
					(wasSet ? activity.getString(R.string.ringtone_set, ls.getSong().title) : activity.getString(R.string.ringtone_failed)),
					Toast.LENGTH_SHORT).show();
		}
		else if (resourceId == R.string.find_lyrics)
		{
			// Searches by the song's artist and title and pushes the results screen onto the
			// navigator.
			SongSearchResultsActivity sc = new SongSearchResultsActivity();
			sc.setArguments(ls.artist, ls.title);
			activity.getScreenNavigator().show(sc);
		}
		else if (resourceId == R.string.set_art_as)
		{
			DialogExportAndAttachAlbumArt dlg = new DialogExportAndAttachAlbumArt();
			dlg.setArguments(ls.getSong());
			activity.getScreenNavigator().show(dlg);
		}
		else if (resourceId == R.string.play)
		{
			// Play this one song
			activity.getMediaPlayerHelper().startPlayingMusic(new int[] { ls.getLocalId() }, 0, false); 
		}
		else if (resourceId == R.string.delete)
		{
			// Show a confirm dialog to delete this song
			Resources r = activity.getResources();
			// The count is fixed at 1, so the plural string uses its form for one item.
			int nTracks = 1;
			final String sMsg = r.getQuantityString(R.plurals.N_delete_items, nTracks);
			// The song is deleted only if the confirm action runs; cancel does nothing.
			MessageDialog.showYesNo(new InfoDialog(activity), sMsg,
					new DeleteSongRunnable(this, activity, ls), new DeleteCancelRunnable(this));
		}
	}

	/** 
	 * @param song 
	 * @return Context menu of actions that can be done on the song 
	 */
	public ArrayList<ResourceEntry> getSongActions(Context context, Song song)
	{
		ListenerSong ls = new ListenerSong(song);
		ArrayList<ResourceEntry> actions = new ArrayList<ResourceEntry>();

		// Local actions are added first, giving the order play, add to playlist, ringtone, delete,
		// find lyrics, album art. A song not on the device gets only the last two.
		if (ls.isLocal(context))
		{
			actions.add(new ResourceEntry(context, R.string.play));
			actions.add(new ResourceEntry(context, R.string.add_to_playlist));
			actions.add(new ResourceEntry(context, R.string.set_as_ringtone));
			actions.add(new ResourceEntry(context, R.string.delete));
		}
		
		actions.add(new ResourceEntry(context, R.string.find_lyrics));
		actions.add(new ResourceEntry(context, R.string.set_art_as));

		return actions;
	}


}
