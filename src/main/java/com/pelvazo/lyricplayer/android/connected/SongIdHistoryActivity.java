/*
 * Shows the list of songs stored in the song-identification history and lets the user act on each
 * entry by tapping it or through a context menu. initializeUI reads every history row into
 * text-item records. It wraps them in an adapter that draws album art per row and picks one of two
 * menus depending on whether the media store has a matching song. Taps and menu clicks first
 * resolve the media store id through populateSongData, then play, preview, search lyrics, set a
 * ringtone or set album art. Adding to a playlist goes through a dialog whose result returns in
 * onFragmentResult, which may create a new playlist first.
 */
package com.pelvazo.lyricplayer.android.connected;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.lyricplayer.android.adapters.StandardListAdapter;
import com.pelvazo.lyricplayer.android.common.DialogSelectPlaylist;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.db.SongIdHistoryDB;
import com.pelvazo.lyricplayer.android.community.SongSearchResultsActivity;
import com.pelvazo.lyricplayer.android.library.DialogExportAndAttachAlbumArt;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class SongIdHistoryActivity extends AbsListFragment implements FragmentResultHandler {
    /**
     * Built once by prepareMenus and shared by every row; the menu provider hands out these same
     * list instances rather than copies.
     */
    private ArrayList<PopupMenuItem> mOwnedMenuList;
    private ArrayList<PopupMenuItem> mNotOwnedMenuList;
    
    /**
     * Holds one entry per history row in cursor order, so an adapter position indexes this list
     * directly.
     */
    private ArrayList<IBaseInfo> mSongList;
    private StandardListAdapter mAdapter;
    
    
    private static final int REQUEST_PLAYLIST_TO_ADD = 1;
    private static final String KEY_BASE = SongIdHistoryActivity.class.getName();
    /**
     * Prefixed with the class name; carries the song id into the playlist dialog's arguments and
     * is read back from the dialog's result bundle.
     */
    private static final String KEY_DIALOG_ITEM_ID = KEY_BASE+".dialog.item_id";

    @Override
	public String getFragmentTitle(boolean single) {
    	return getString(R.string.history);
    }
    
	 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        // The inflated layout must contain a TextView with android.R.id.empty, because the next
        // line casts and uses it without a null check.
        View layout = inflater.inflate(R.layout.list_activity, container, false);
        
        ((TextView)layout.findViewById(android.R.id.empty)).setText(getString(R.string.songid_no_history));
        
		return layout;
	}

	 @Override
	 public void onActivityCreated(Bundle savedInstanceState)
	 {
		 super.onActivityCreated(savedInstanceState);

		 // The history query and the menu items both need getActivity(), which is why setup runs
		 // here and not in onCreateView.
		 initializeUI();
	 }

	private void initializeUI(){

		// The menus must exist before the adapter's menu provider can return them.
		prepareMenus();

		// Column positions are fixed: index 1 holds the title, index 2 the artist and index 4 the
		// last-seen time in milliseconds.
		Cursor history = SongIdHistoryDB.getAllSongs(getActivity());

		mSongList = new ArrayList<IBaseInfo>();

		// With an empty cursor, isAfterLast is already true, so the loop is skipped, the list
		// stays empty and the empty-view text shows.
		history.moveToFirst();

		while (!history.isAfterLast()){
			StandardListItemInfo item = new StandardListItemInfo();

			SparseArray<String> elements = new SparseArray<String>();
			elements.put(android.R.id.title, history.getString(1));
			elements.put(android.R.id.text1, history.getString(2));
			
			long lastTime = history.getLong(4);
			// A zero or negative time leaves text2 unset; otherwise a row seen a few minutes ago
			// gets an abbreviated relative string at minute resolution instead of a date.
			if (lastTime>0){
				String lastTimeFriendly = DateUtils.getRelativeTimeSpanString(lastTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE ).toString();
				elements.put(android.R.id.text2, lastTimeFriendly);
			}
			
			item.setTextItems(elements);

			mSongList.add(item);

			history.moveToNext();
		}

		history.close();
		
		// Create an adapter for the list view, using the
		// mSongList
		mAdapter = new StandardListAdapter(getActivity(), mSongList) {
			// Overrides row rendering only to give the album art view a Song built from the row's
			// title and artist; no media store id is looked up here.
			public View getView(int pos, View convertView, ViewGroup parent) {
				View view = super.getView(pos, convertView, parent);
				
				// if albumart
				if (view.findViewById(R.id.icon)!=null){
					AlbumArtView aView = (AlbumArtView) view.findViewById(R.id.icon);

					StandardListItemInfo itemInfo = (StandardListItemInfo) mSongList.get(pos);

					Song aSong = new Song();
					aSong.title = itemInfo.getTextItems().get(android.R.id.title);
					aSong.artist = itemInfo.getTextItems().get(android.R.id.text1);

					aView.setSong(aSong);
				}

				return view;
			}

		};

		mAdapter.setLayoutResId(R.layout.standard_list_item_albumart_dark);
		mAdapter.setContextMenuItemsProvider(new StandardListAdapter.ContextMenuItemsProvider() {
			public ArrayList<PopupMenuItem> getMenuItems(View view, int pos) {
				StandardListItemInfo itemInfo = (StandardListItemInfo) mSongList.get(pos);
				String title = itemInfo.getTextItems().get(android.R.id.title);
				String artist = itemInfo.getTextItems().get(android.R.id.text1);

				// Runs a media store query each time a menu is opened; a non-null cursor with at
				// least one row marks the song as owned, and the cursor is closed either way.
				Cursor cursor = MediaCursorFetcher.getSongByTitleOrArtist(getActivity(), title, artist);

				boolean owned = false;

				if ((cursor != null) && (cursor.getCount() != 0)) {
					owned = true;
				}

				if (cursor != null){
					cursor.close();
				}

				return owned ? mOwnedMenuList : mNotOwnedMenuList;
			}
		});

		mAdapter.setContextMenuClickListener(new StandardListAdapter.ContextMenuClickListener() {
			public void handleListItemMenuClick(int menuId, View view, int position) {

				StandardListItemInfo itemInfo = (StandardListItemInfo) mSongList.get(position);
				String title = itemInfo.getTextItems().get(android.R.id.title);
				String artist = itemInfo.getTextItems().get(android.R.id.text1);

				// The Song is rebuilt from the row's text on every click; song_id is filled only
				// when populateSongData finds a match.
				Song aSong = new Song();
				aSong.title = title;
				aSong.artist = artist;

				populateSongData(aSong);

				Log.v(" --- CONTEXT MENU CLICK SONG: " + title+"/"+artist);

				if (menuId == R.string.preview) {
					ListenersTool.showSongPreview(getFragmentActivity(), aSong);
				} else if (menuId == R.string.play) {					
					// Plays a one-song queue starting at index 0 with the resolved id.
					int[] ids = new int[] { aSong.song_id };
					getFragmentActivity().getMediaPlayerHelper().startPlayingMusic(ids, 0, false);

					Log.e("If you can read this then that is error and goind to player is not implemented");
				} else if (menuId == R.string.buy) {
					SongInfo songInfo = new SongInfo();
					songInfo.title = title;
					songInfo.artist = artist;

					getFragmentActivity().getMediaStoreScreenHelper().showPurchaseActivity(songInfo);

					Log.e("If you can read this then that is error and goind to player is not implemented");
				} else if (menuId == R.string.add_to_playlist) {
					// When no media store id was resolved, the click does nothing, because the
					// dialog needs a positive id to send back.
					if (aSong.song_id > 0){
						// Show the playlist dialog
						Bundle dialogArgs = new Bundle();
						dialogArgs.putInt(KEY_DIALOG_ITEM_ID, aSong.song_id);
						DialogSelectPlaylist aDialog = new DialogSelectPlaylist();
						aDialog.setArguments(dialogArgs, true);
						// The dialog's answer arrives in onFragmentResult under
						// REQUEST_PLAYLIST_TO_ADD, and the song id comes back under
						// KEY_DIALOG_ITEM_ID.
						getScreenNavigator().showForResult(aDialog, SongIdHistoryActivity.this, REQUEST_PLAYLIST_TO_ADD);
					}

				} else if (menuId == R.string.find_lyrics) {

					SongSearchResultsActivity aActivity = new SongSearchResultsActivity();
					aActivity.setArguments(artist, title);
					getScreenNavigator().show(aActivity);

					Log.e("If you can read this then that is error and goind to player is not implemented");

				} else if (menuId == R.string.set_as_ringtone) {
					// Set as ringtone; a null result means it failed

					String err = MediaStoreUtils.setRingtone(getContext(), aSong.song_id);
					// The returned string is not shown; only whether it is null decides which
					// resource string the toast uses, with the song title filled in for
					// ringtone_set.
					if (err != null) {
						err = getContext().getString(R.string.ringtone_set, aSong.title);
					} else {
						err = getContext().getString(R.string.ringtone_failed);
					}

					Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
				} else if (menuId == R.string.set_art_as) {
					// Set the related art, using the common DialogExportAndAttachAlbumArt
					DialogExportAndAttachAlbumArt dialogExport = new DialogExportAndAttachAlbumArt();
					dialogExport.setArguments(aSong);
					getScreenNavigator().show(dialogExport);
				}
			}

		});

		setListAdapter(mAdapter);
	}
	 
    /** {@inheritDoc} */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

		// The item is read from the view's tag rather than from mSongList, so this needs the
		// adapter to tag each row view with its StandardListItemInfo.
		StandardListItemInfo itemInfo = (StandardListItemInfo) v.getTag();

		Song aSong = new Song();
		aSong.title = itemInfo.getTextItems().get(android.R.id.title);
		aSong.artist = itemInfo.getTextItems().get(android.R.id.text1);

		// At this point, we don't know if song exist on this phone, so we
		// go into a DB call to get what we need to populate the song object
		populateSongData(aSong);

    	// A positive id means a local track was found, so it plays; otherwise the song is only
    	// previewed.
    	if (aSong.song_id > 0) {
			int[] ids = new int[] { aSong.song_id };
			getFragmentActivity().getMediaPlayerHelper().startPlayingMusic(ids, 0, false);

			Log.e("If you can read this then that is error and goind to player is not implemented");
    	}
    	else {
			ListenersTool.showSongPreview(getFragmentActivity(), aSong);

			Log.e("If you can read this then that is error and goind to player is not implemented");
    	}
    }

	/**
	 * The owned menu has five actions and the not-owned menu three; both offer find lyrics and set
	 * art.
	 */
	private void prepareMenus() {
		mOwnedMenuList = new ArrayList<PopupMenuItem>();
		mOwnedMenuList.add(new PopupMenuItem(getActivity(), R.string.find_lyrics));
		mOwnedMenuList.add(new PopupMenuItem(getActivity(), R.string.play));
		mOwnedMenuList.add(new PopupMenuItem(getActivity(), R.string.add_to_playlist));
		mOwnedMenuList.add(new PopupMenuItem(getActivity(), R.string.set_as_ringtone));
		mOwnedMenuList.add(new PopupMenuItem(getActivity(), R.string.set_art_as));

		mNotOwnedMenuList = new ArrayList<PopupMenuItem>();
		mNotOwnedMenuList.add(new PopupMenuItem(getActivity(), R.string.find_lyrics));
		mNotOwnedMenuList.add(new PopupMenuItem(getActivity(), R.string.preview));
		mNotOwnedMenuList.add(new PopupMenuItem(getActivity(), R.string.set_art_as));
	}



	/**
	 * Populates - if found - the SONG ID based on a given SONG object (we attempt to find the actual
	 * id for the MediaStore database; if we can't find it, the ID is left unchanged).
	 */
	private void populateSongData(Song aSong){
		// Matches by title or artist and takes column 0 of the first row as the id; a null or
		// empty cursor leaves song_id as it was.
		Cursor cursor = MediaCursorFetcher.getSongByTitleOrArtist(getActivity(), aSong.title, aSong.artist);

		if ( null != cursor ) {
			if (cursor.getCount() < 1) { // if it isn't, then not owned
				cursor.close();
			} else {
				cursor.moveToFirst();

				aSong.song_id = cursor.getInt(0);

				cursor.close();
			}
		}
	}

	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.SONG_ID_HISTORY;
	}

	/**
	 * The checks run in order: request code, RESULT_OK, a non-null bundle, then a positive song
	 * id, and each failure returns after logging.
	 */
	public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
		Log.d("SongIdHistoryActivity::onFragmentResult: req="+requestCode+" code="+resultCode);
		
		if(requestCode == REQUEST_PLAYLIST_TO_ADD){
			// activity result for add to playlist action
			if(resultCode != Activity.RESULT_OK) {
				Log.d("SongIdHistoryActivity::onFragmentResult: addto - declined");
				return;
			}
			
			if(result == null) {
				Log.d("SongIdHistoryActivity::onFragmentResult: addto - no result data");
				return;
			}
			
			int songToAdd = result.getInt(KEY_DIALOG_ITEM_ID);
			if (songToAdd<=0) {
				Log.d("SongIdHistoryActivity::onFragmentResult: addto - nothing to add");
				return;
			}
			
			// A negative playlist id means the user asked for a new playlist, which then needs a
			// non-empty name.
			int plId = DialogSelectPlaylist.getResultId(result);
			String name = DialogSelectPlaylist.getResultName(result);

			if (plId<0) {
				if (TextUtils.isEmpty(name)) {
					Log.d("SongIdHistoryActivity::onFragmentResult: addto - no name for new playlist");
					return;
				}

				Log.d("SongIdHistoryActivity::onFragmentResult: addto - will create pl["+name+"]");
				// Create the playlist, and save the new id
				plId = MediaStoreUtils.createPlaylist(getApplicationContext(), name);

				// Force refresh of playlist cache
				getFragmentActivity().getDataCache().getLibraryDataManager().startUpdate();
			}

			Log.d("SongIdHistoryActivity::onFragmentResult: addto - will add "+songToAdd+" to plId="+plId+" name["+name+"]");
			
			// Perform the add to playlist action
			MediaStoreUtils.addSongsToPlaylist(getApplicationContext(), new int[] { songToAdd }, plId);
		
			// Show a toast of confirmation
			String msg = getResources().getQuantityString(R.plurals.N_tracks_added_playlist, 1, Integer.valueOf(1));
			Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
