/*
 * Shows the device playlists through a cursor loader, with an extra header row above them for the
 * recently added songs. That header is built once in setListAdapter, and its song count is
 * refreshed on every adapter set. A tap on the header or on a playlist opens a SongsListActivity
 * with the matching playlist id. The header passes the pseudo id -542546, which SongsCursorLoader
 * checks for. Static helpers walk every playlist through MediaCursorFetcher to collect or detect
 * songs.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.media.LibraryInfo;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.adapters.PlaylistListAdapter;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.viewpager.IFragmentMenuListener;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class PlaylistListActivity extends ContextListActivityCursorLoader implements IFragmentMenuListener { 

	/**
	 * Handled in onMenuItemSelected; createMenuItems returns null.
	 */
	private static final int MENU_ITEM_SHUFFLE_ALL_SONGS = 1; 

	private ListItemExtraSelectedListener onExtraListItemListener = new ListItemExtraSelectedListener( ) {
		public void onExtraButtonClick(View v, int listItemId, int listItemPosition) {
			showContextMenu(v, listItemId, listItemPosition);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_music_list, container, false);
	}

	/**
	 * Both the fast-scroll margin and the empty text need getView, so they run after onCreateView.
	 * The empty text shows the no-SD-card message only when AndroidUtils.hasStorage reports none.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setupFastScrollMargin(getView( ).findViewById(R.id.fast_scroll), -1, 0);

		// set no sd card text
		boolean hasStorage = AndroidUtils.hasStorage(false);
		TextView emptyTextView = (TextView)getView( ).findViewById(android.R.id.empty);
		emptyTextView.setText(hasStorage ? 
				R.string.empty_string : R.string.no_sdcard_found);
		
		setListIdColumn(4);
		super.onActivityCreated(savedInstanceState);
	}

	
	/**
	 * Song counts are refreshed only when the adapter is a PlaylistListAdapter.
	 */
	@Override
	public void onFragmentShow() {
		super.onFragmentShow();
		if (getListAdapter( ) instanceof PlaylistListAdapter) {
			((PlaylistListAdapter)getListAdapter( )).updateSongsCount( );
		} 
	}
	
	@Override
	public String getFragmentTitle(boolean isSingleFragment) {
		return getString(R.string.playlists);
	}

	/**
	 * Header rows come before adapter rows. Position 0 below the header count is the recently
	 * added header, and its id is replaced with -542546. Any other row keeps the adapter's id,
	 * cast to int for the bundle.
	 */
	@Override
	public void onItemClick(AbsListView listview, View view, int pos, long id) {
		if (pos < getListView( ).getHeaderViewsCount( )) {
			switch (pos) {
			case 0:
				// recently added pseudo-playlist
				id = -542546L;
				break;
			}
		}
		
		Bundle b = new Bundle( );
		b.putInt("playlist_id", (int)id);

		SongsListActivity activity = new SongsListActivity( );
		activity.setArguments(b);
		getScreenNavigator( ).show(activity);
	}
	
	/**
	 * In grid mode no header is added. In list mode the header is found by its view id, so later
	 * calls reuse it instead of adding a second one.
	 */
	@Override
	public void setListAdapter(ListAdapter adapter) {
		if (!isGridView( )) {
			ListView listView = getListView( );

			ViewGroup viewRecent = (ViewGroup)listView.findViewById(R.id.listview_playlist_header_recent);
			if (viewRecent == null) {
				viewRecent = new FrameLayout(getContext( ));
				viewRecent.addView(getLayoutInflater(null).inflate(R.layout.my_music_list_item_2_lite, null), 
						new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				viewRecent.setId(R.id.listview_playlist_header_recent);
				((TextView)viewRecent.findViewById(R.id.text1)).setText(R.string.recently_added_songs);

				ImageView extraButton = (ImageView)viewRecent.findViewById(R.id.extra_btn);
				ViewUtil.setOnClickListener(extraButton, new View.OnClickListener() {
					public void onClick(View v) {
						// recently added pseudo-playlist id
						onExtraListItemListener.onExtraButtonClick(v, -542546, 1);
					}
				});
				listView.addHeaderView(viewRecent);	
			}
			LibraryInfo libraryInfo = getFragmentActivity( ).getDataCache( ).getLibraryDataManager( ).getCurrentInfo( );
			// With no library info the count is 0. For example, a count of 0 hides the inner row,
			// but the header frame stays in the list, so position 0 still maps to it.
			int songsCount = libraryInfo != null ? libraryInfo.getRecentlyAddedCount( ) : 0;
			String text2 = getResources().getQuantityString(R.plurals.N_songs, songsCount, songsCount);
			((TextView)viewRecent.findViewById(R.id.text2)).setText(text2);
			viewRecent.getChildAt(0).setVisibility(songsCount > 0 ? View.VISIBLE : View.GONE);
		}

		// The header is added before the adapter is handed to the superclass.
		super.setListAdapter(adapter);
	}
	
	/**
	 * Counts are started as soon as the adapter is built, because onResume and onFragmentShow only
	 * refresh an adapter that is already set.
	 */
	@Override
	protected CursorAdapter createAdapter(Cursor cursor) {
		PlaylistListAdapter listAdapter = new PlaylistListAdapter(getApplicationContext( ), 
				onExtraListItemListener, getLayoutInflater(null), 
				true, 
				cursor);
		listAdapter.updateSongsCount();
		return listAdapter;
	}

	/**
	 * Count updates stop before the superclass pauses and restart in onResume.
	 */
	@Override
	public void onPause() {
		if (getListAdapter( ) instanceof PlaylistListAdapter) {
			((PlaylistListAdapter)getListAdapter( )).stopSongsCountUpdate( );
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getListAdapter( ) instanceof PlaylistListAdapter) {
			((PlaylistListAdapter)getListAdapter( )).updateSongsCount();
		}
	}

	@Override
	public ArrayList<PopupMenuItem> createMenuItems() {
		ArrayList<PopupMenuItem> out = null;
		return out;
	}

	/**
	 * Starts playback from index 0 only when at least one playlist song exists. The item is
	 * consumed even when nothing plays.
	 */
	@Override
	public boolean onMenuItemSelected(long itemId) {
		switch ((int)itemId) {
		case MENU_ITEM_SHUFFLE_ALL_SONGS:
			int[] songIds = getPlaylistsSongIds();
			if (songIds != null && songIds.length > 0) {
				startPlayingMusic(songIds, 0, true);
			} 
			return true;
		}
		return false;
	}

	/**
	 * Returns null when the playlist cursor is null, and an empty array when no playlist has
	 * songs. Ids are kept in playlist order with duplicates, so playlists [5, 7] and [7] give {5,
	 * 7, 7}. Each song cursor is closed in its own finally block, and the playlist cursor in the
	 * outer one.
	 */
	private int[] getPlaylistsSongIds() {
		int[] out = null;
		Cursor cPlaylist = MediaCursorFetcher.getPlaylists(getActivity( ).getApplicationContext( ), null);
		if (cPlaylist != null) {
			try {
				ArrayList<Integer> allIds = new ArrayList<Integer>( );
				while (cPlaylist.moveToNext( )) {
					int playlistId = cPlaylist.getInt(cPlaylist.getColumnIndex("_id"));
					Cursor c = MediaCursorFetcher.getSongs(getActivity( ).getApplicationContext( ), -1, -1, playlistId, null);
					if (c != null) {
						try {
							while (c.moveToNext( )) {
								int songId = c.getInt(c.getColumnIndexOrThrow("_id"));
								allIds.add(songId);
							}
						} finally {
							if (c != null) {
								c.close( );
							}
						}
					}
				}
				
				out = new int[allIds.size( )];
				for (int i = 0; i < out.length; i++) {
					out[i] = allIds.get(i);
				}
			} finally {
				cPlaylist.close( );
			}
		}
		return out;
	}
	
	/**
	 * Stops at the first playlist that has a song. The finally blocks close both cursors, even on
	 * that early return.
	 */
	public static boolean hasSongsToPlay(Context context) {
		Cursor cPlaylist = MediaCursorFetcher.getPlaylists(context, null);
		if (cPlaylist != null) {
			try {
				while (cPlaylist.moveToNext( )) {
					int playlistId = cPlaylist.getInt(cPlaylist.getColumnIndex("_id"));
					Cursor c = MediaCursorFetcher.getSongs(context, -1, -1, playlistId, null);
					if (c != null) {
						try {
							if (c.moveToNext()) {
								return true;
							}
						} finally {
							if (c != null) {
								c.close( );
							}
						}
					}
				}
			} finally {
				cPlaylist.close( );
			}
		}
		return false;
	}
	
	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
		return PelvaZoAnalytics.TwAnalyticScreen.MY_MUSIC_PLAYLISTS;
	}
	
	/**
	 * The loader id and args are ignored, and no filter is applied.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new PlaylistCursorLoader(getContext(), null);
	}
}
