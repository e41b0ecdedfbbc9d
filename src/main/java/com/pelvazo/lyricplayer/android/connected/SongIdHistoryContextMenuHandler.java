/*
 * Carries out a context menu choice on a song-id history row. It rebuilds a Song from the row's
 * artist and track, passes it to historyActivity.loadSongId, then dispatches on the menu item id,
 * which is the string resource id of the item's label. The branches hand the song to the caller
 * box, the music player, the store, a playlist dialog, a lyrics search screen, the ringtone setter
 * or an album-art dialog.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.lyricplayer.R;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.adapters.ContextMenuListener;
import com.pelvazo.lyricplayer.android.common.dialog.AddToPlaylistDialog;
import com.pelvazo.lyricplayer.android.community.SongSearchResultsActivity;
import com.pelvazo.lyricplayer.android.library.DialogExportAndAttachAlbumArt;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

final class SongIdHistoryContextMenuHandler implements ContextMenuListener {

    final SongIdHistoryActivity historyActivity;

    SongIdHistoryContextMenuHandler(SongIdHistoryActivity historyActivity) {
        this.historyActivity = historyActivity;
    }

	@Override
    public final void onContextMenuClick(int menuItemId, int position) {

        StandardListItemInfo info = (StandardListItemInfo) historyActivity.items.get(position);

        String artist = (String) info.getData().get(android.R.id.title);
        String track = (String) info.getData().get(android.R.id.text1);

        Song song = new Song();
        song.artist = artist;
        song.title = track;

    	// song.id is never assigned in this method, yet the play, playlist and ringtone branches
    	// read it; they rely on whatever loadSongId does to the song first.
    	historyActivity.loadSongId(song);

        Log.info(" --- CONTEXT MENU CLICK SONG: " + song.artist + "/" + song.title);

        // --------------------------------------------------------------------
        // preview
        // --------------------------------------------------------------------

        if(menuItemId == R.string.preview) {

        	ListenersTool.sendSongToCallerBox(
                    (MainTabbedActivity) historyActivity.getActivity(), song);

        }

        // --------------------------------------------------------------------
        // play
        // --------------------------------------------------------------------

        else if(menuItemId == R.string.play) {

            // The cast assumes the host activity is a MainTabbedActivity; any other host throws
            // ClassCastException here, and in the preview and buy branches as well.
            MainTabbedActivity mainActivity = (MainTabbedActivity) historyActivity.getActivity();

            mainActivity.getMusicPlayer().playSongs(new int[] { song.id }, 0);
            Log.error("If you can read this then that is error and goind to player is not implemented");
        }

        // --------------------------------------------------------------------
        // buy
        // --------------------------------------------------------------------

        else if(menuItemId == R.string.buy) {

        	// The store takes a SongInfo rather than a Song, so the raw artist and track strings
        	// are copied into a new one.
        	SongInfo si = new SongInfo();
        	si.artist = artist;
        	si.title = track;

            MainTabbedActivity mainActivity = (MainTabbedActivity) historyActivity.getActivity();
            mainActivity.getStore().openPurchase(si);
            Log.error("If you can read this then that is error and goind to player is not implemented");
        }

        // --------------------------------------------------------------------
        // add to playlist
        // --------------------------------------------------------------------

        else if(menuItemId == R.string.add_to_playlist) {

        	// Only a positive id opens the playlist picker; otherwise the choice does nothing and
        	// shows no message. The one-element array built here is what PlaylistPickerCallback
        	// adds and counts.
        	if(song.id > 0) {

        		int[] songIds = {song.id};
        		new AddToPlaylistDialog(historyActivity.getActivity(),
        				new PlaylistPickerCallback(this, songIds)).show();
        	}
        }

        // --------------------------------------------------------------------
        // searches
        // --------------------------------------------------------------------

        else if(menuItemId == R.string.find_lyrics) {

            SongSearchResultsActivity activity = new SongSearchResultsActivity();
            // The arguments go track first, then artist.
            activity.setSearchRequest(track, artist);
            historyActivity.getNavigator().show(activity);
            Log.error("If you can read this then that is error and goind to player is not implemented");
        }

        // --------------------------------------------------------------------
        // internal options
        // --------------------------------------------------------------------

        // set as ringtone
        else if(menuItemId == R.string.set_as_ringtone) {

            String msg;

            // A non-null result from setAsRingtone counts as success, and the success message
            // formats song.artist into R.string.ringtone_set.
            if(MediaStoreUtils.setAsRingtone(historyActivity.getActivity(), song.id) != null) {
                msg = historyActivity.getActivity().getString(R.string.ringtone_set, song.artist);
            }

            //
            // otherwise, show an error
            //
            else {
                msg = historyActivity.getActivity().getString(R.string.ringtone_failed);
            }

            Toast.makeText(historyActivity.getActivity(), msg, Toast.LENGTH_SHORT).show();
        }

        // set album art as
        else if(menuItemId == R.string.set_art_as) {

            DialogExportAndAttachAlbumArt dialog;
            dialog = new DialogExportAndAttachAlbumArt();
            // The dialog is shown through the navigator, like the search screen, rather than by
            // calling show() as the playlist dialog does.
            dialog.setSong(song);
            historyActivity.getNavigator().show(dialog);
        }
    }
}
