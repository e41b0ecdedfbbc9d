/*
 * Builds and handles a per-song popup menu for a fragment hosted in MainTabbedActivity.
 * getPopupMenuItems offers play, add to playlist, ringtone and delete only for songs found
 * locally, plus lyric search and art export for every song, and handleMenuItemClick dispatches on
 * the clicked item's string resource id. The playlist and delete actions open dialogs for a result
 * under mRequestCodeBase plus a small offset. The owning fragment must therefore forward its
 * results to onFragmentResult, which turns a delete confirmation into the removal dialog and
 * performs the playlist add.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.common.DialogConfirmRemoveSongsFromStorage;
import com.pelvazo.lyricplayer.android.common.DialogSelectPlaylist;
import com.pelvazo.lyricplayer.android.community.SongSearchResultsActivity;
import com.pelvazo.lyricplayer.android.connected.SongIdHistoryActivity;
import com.pelvazo.lyricplayer.android.library.DialogExportAndAttachAlbumArt;
import com.pelvazo.lyricplayer.android.library.DialogRemoveSongsFromStorage;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class SongContextMenuHelper {

	/**
	 * The key prefix comes from SongIdHistoryActivity's class name, not from this class.
	 */
	private static final String KEY_BASE = SongIdHistoryActivity.class.getName();
	/**
	 * The song id is put into DialogSelectPlaylist's arguments under this key, and
	 * onFragmentResult reads the same key back from the result bundle.
	 */
	private static final String KEY_DIALOG_ITEM_ID = (KEY_BASE + ".dialog.item_id"); 

	// relative request codes we use in this helper
	private static final int REQUEST_REMOVE_SONGS = 1;
	/**
	 * These are offsets added to mRequestCodeBase. With a base of 100, the confirmation dialog is
	 * shown with 102, and onFragmentResult subtracts 100 to get back 2.
	 */
	private static final int REQUEST_CONFIRM_REMOVE_SONGS = 2;
	private static final int REQUEST_PLAYLIST_TO_ADD = 3;

	/**
	 * The host must pick this so that base+1 to base+3 are not also used for its own requests, or
	 * onFragmentResult would claim them.
	 */
	private final int mRequestCodeBase;
	private final MainTabbedActivity mActivity;
	/**
	 * Target fragment for every dialog result; its result callback has to pass the results on to
	 * onFragmentResult.
	 */
	private final Fragment mFragment;
	
	public SongContextMenuHelper(MainTabbedActivity activity, Fragment fragment, final int requestCodeBase) {
		mActivity = activity;
		mFragment = fragment;
		mRequestCodeBase = requestCodeBase;
	}
	
	/**
	 * menuItemId is the label resource id given to the item in getPopupMenuItems; an id that
	 * matches no branch is silently ignored.
	 */
	public void handleMenuItemClick(final int menuItemId, final Song song) {

		ListenerSong libSong = new ListenerSong(song);
		final boolean localSong = libSong.isSongLocal(mActivity);
		
		if (menuItemId == R.string.add_to_playlist) {
			Log.d("Adding "+libSong.getSongId()+" to playlist...");

			// Non-local songs get no dialog here; getPopupMenuItems doesn't offer this item for
			// them.
			if (localSong) {
				Bundle args = new Bundle();
				args.putInt(KEY_DIALOG_ITEM_ID, libSong.getSongId());
				DialogSelectPlaylist dialog = new DialogSelectPlaylist();
				dialog.setArguments(args, true);
				mActivity.getScreenNavigator().showForResult(dialog, mFragment,
								mRequestCodeBase + REQUEST_PLAYLIST_TO_ADD);				
			}
		} else if (menuItemId == R.string.set_as_ringtone) {

			// A null result is the only failure case; any non-null string counts as success, and
			// the toast then names the song title.
			String result = MediaStoreUtils.setRingtone(mActivity, libSong.getSongId());
			String msg = (result == null)
						? mActivity.getString(R.string.ringtone_failed) : 
						 mActivity.getString(R.string.ringtone_set, 
									 		 libSong.getSong().title);
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();

		} else if (menuItemId == R.string.find_lyrics) {			
			// Lyric search needs only artist and title, so it works for songs that are not stored
			// locally.
			SongSearchResultsActivity scr = new SongSearchResultsActivity();
			scr.setArguments(libSong.artist, libSong.title);
			mActivity.getScreenNavigator().show(scr);

		} else if (menuItemId == R.string.set_art_as) {			
			DialogExportAndAttachAlbumArt dialog = new DialogExportAndAttachAlbumArt();
			dialog.setArguments(libSong.getSong());
			mActivity.getScreenNavigator().show(dialog);			
		} else if (menuItemId == R.string.play) {
			// Starts playback of a one-song queue at index 0.
			mActivity.getMediaPlayerHelper().startPlayingMusic(new int[] { libSong.getSongId() }, 0, false);
			
		} else if (menuItemId == R.string.delete) {

			// remove single song from storage: confirm with user
			DialogConfirmRemoveSongsFromStorage rm = new DialogConfirmRemoveSongsFromStorage();
			// This only asks for confirmation; the removal dialog itself is opened from
			// onFragmentResult after the user accepts.
			rm.setArgumentsForId(libSong.getSongId());
			mActivity.getScreenNavigator().showForResult(rm, mFragment, 
							mRequestCodeBase + REQUEST_CONFIRM_REMOVE_SONGS);
		}
	}	
	
	/**
	 * Local-only actions come first, then the two entries every song gets, so a non-local song
	 * shows just find_lyrics and set_art_as.
	 */
	public ArrayList<PopupMenuItem> getPopupMenuItems(final Context context, final Song song) {

		ListenerSong libSong = new ListenerSong(song);
		ArrayList<PopupMenuItem> menuItems = new ArrayList<PopupMenuItem>();	

		if (libSong.isSongLocal(context)) {
			menuItems.add(new PopupMenuItem(context, R.string.play));
			menuItems.add(new PopupMenuItem(context, R.string.add_to_playlist));
			menuItems.add(new PopupMenuItem(context, R.string.set_as_ringtone));
			menuItems.add(new PopupMenuItem(context, R.string.delete));
		}

		menuItems.add(new PopupMenuItem(context, R.string.find_lyrics));
		menuItems.add(new PopupMenuItem(context, R.string.set_art_as));
		return menuItems;
	}
	
	/**
	 * Returns false only when the code minus the base matches none of the three offsets, so the
	 * caller can handle the code itself; the early return in the playlist branch still reports
	 * true.
	 */
	public boolean onFragmentResult(final int requestCode, final int resultCode, final Bundle data) {
		
		final int reqCode = (requestCode - mRequestCodeBase);
		boolean handled = true;
		
		// Last step of the delete chain; the outcome is only logged.
		if (reqCode == REQUEST_REMOVE_SONGS) {
			if (resultCode != Activity.RESULT_OK) {
				Log.d("SongContextMenuHelper::onFragmentResult: rm.songs - no song removed"); 
			} else {
				Log.d("SongContextMenuHelper::onFragmentResult: rm.songs - after song removal"); 
				
			}
		} else if (reqCode == REQUEST_CONFIRM_REMOVE_SONGS) {			
			if (resultCode != Activity.RESULT_OK) {
				Log.d("SongContextMenuHelper::onFragmentResult: rm.songs.confirm - declined"); 
			} else {
				// the song Id selected in the confirmation dialog is trusted as-is
				int delSong = DialogConfirmRemoveSongsFromStorage.getResultId(data);
				// An id of zero or below means the dialog returned no song.
				if (delSong <= 0) {
					Log.d("SongContextMenuHelper::onFragmentResult: rm.songs.confirm - nothing to delete"); 
				} else {					
					Log.d("SongContextMenuHelper::onFragmentResult: rm.songs.confirm - will delete song.Id="+delSong); 
					DialogRemoveSongsFromStorage rmDialog = new DialogRemoveSongsFromStorage();
					// The song id goes in the third argument, and the removal result comes back
					// under the REQUEST_REMOVE_SONGS offset.
					rmDialog.setArguments(0, 0, delSong);
					mActivity.getScreenNavigator().showForResult(rmDialog, mFragment, 
									mRequestCodeBase + REQUEST_REMOVE_SONGS);					
				}
			}
		}  else if (reqCode == REQUEST_PLAYLIST_TO_ADD) {
			if (resultCode != Activity.RESULT_OK) {
				Log.d("SongContextMenuHelper::onFragmentResult: addto - declined"); 
			} else if (data == null) {
				Log.d("SongContextMenuHelper::onFragmentResult: addto - no result data"); 				
			} else {
				// getInt yields 0 when the key is absent, which lands in the nothing-to-add
				// branch.
				final int toAdd = data.getInt(KEY_DIALOG_ITEM_ID);
				if (toAdd <= 0) {
					Log.d("SongContextMenuHelper::onFragmentResult: addto - nothing to add");
				} else {
					int playlistId = DialogSelectPlaylist.getResultId(data);
					final String name = DialogSelectPlaylist.getResultName(data);
					// A negative id asks for a new playlist made from the returned name; with an
					// empty name nothing is created. The library update is started after creating
					// the playlist.
					if (playlistId < 0) {
						if (TextUtils.isEmpty(name)) {							
							Log.d("SongContextMenuHelper::onFragmentResult: addto - no name for new playlist");
							return handled;
						}
						Log.d("SongContextMenuHelper::onFragmentResult: addto - will create pl["+name+"]");
						playlistId = MediaStoreUtils.createPlaylist(
								mActivity.getApplicationContext(), name);
						mActivity.getDataCache().getLibraryDataManager().startUpdate();
					}
					
					Log.d("SongContextMenuHelper::onFragmentResult: addto - will add "+toAdd+" to plId="+playlistId+" name["+name+"]");					
					MediaStoreUtils.addSongsToPlaylist(mActivity.getApplicationContext(), 
							new int[] { toAdd }, playlistId);
					// Quantity 1 selects the singular plural form, and the second 1 fills in the
					// count.
					final String msg = mActivity.getResources().getQuantityString(
							R.plurals.N_tracks_added_playlist, 1, 1);
					Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		} else { 
			handled = false;
		}
		return handled;
	}

}
