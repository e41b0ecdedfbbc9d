/*
 * Shows the device's music artists as a list, or as a grid when the host activity is a tablet, on
 * top of the shared cursor-loading list base. In list mode a shuffle header row is added above the
 * artists. Tapping an artist with exactly one album opens that album's songs directly, while any
 * other album count or an empty album lookup opens the artist's albums list instead. Header taps
 * start a shuffle of all audio or open the songs or playlist screens, and the overflow menu offers
 * the same shuffle-all action.
 */
package com.pelvazo.lyricplayer.android.library;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.lyricplayer.android.adapters.ArtistListAdapter;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.viewpager.IFragmentMenuListener;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class ArtistsListActivity extends ContextListActivityCursorLoader 
implements IFragmentMenuListener {
	private static final int MENU_ITEM_SHUFFLE_ALL_SONGS = 1;
	
	/**
	 * Routes each row's extra button to the context menu for that row's id and position.
	 */
	private ListItemExtraSelectedListener onExtraListItemListener = new ListItemExtraSelectedListener() {
		@Override
        public void onExtraButtonClick(View v, int listItemId, int position) {
        	ArtistsListActivity.this.showContextMenu(v, listItemId, position);
        }		
	};	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return isGridView() ? createViewRotated(inflater, container, savedInstanceState) 
			: inflater.inflate(R.layout.my_music_list, container, false);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// Set before the superclass call, whose chain starts the cursor loader.
		setListIdColumn(1);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public boolean isGridView() {
		return getFragmentActivity().isTablet();
	}
	
	@Override
	public String getFragmentTitle(final boolean isSupplementFragment) {
		return getString(R.string.artists);
	}

	@Override
    public void onItemClick(final AbsListView l, final View v, final int position, final long id) {		
		// Header rows sit before the adapter's rows, so they are handled here and never reach the
		// cursor lookup below.
		if (position < getHeaderCount()) { // HEADER
			if (id == -1) { // SHUFFLE/NO PLAYLIST
				switch (position) {
					case 0: // SHUFFLE ALL
						getFragmentActivity().getMediaPlayerHelper().showAllAudioRandom(false, true);
						break;
						
					case 1: // ALL SONGS
						final SongsListActivity newFragment = new SongsListActivity();					
						getScreenNavigator().show(newFragment);
						break;
						
					case 2: // PLAYLISTS
						if (MediaCursorFetcher.hasPlaylists(getApplicationContext())) {
							final PlaylistListActivity newFragmentPl = new PlaylistListActivity();
							getScreenNavigator().show(newFragmentPl);
						} else {
							getScreenNavigator().show(new NoPlaylistFragment());
						}
						break;
				}
			}
			return;
		}
    	
    	// The adapter does not count header rows, so the position is shifted: with one header,
    	// list position 3 reads adapter row 2.
    	final Cursor cursor = (Cursor) getListAdapter().getItem(position - getHeaderCount());    	
    	final String artist = cursor.getString(cursor.getColumnIndex("artist"));
    	
    	boolean theGoodStuff = false;
    	final int albumsCount = cursor.getInt(cursor.getColumnIndex("number_of_albums"));
    	// Only the one-album case tries to skip the albums screen, querying albums with this row's
    	// id.
    	if (albumsCount == 1) {
    		final Cursor albumsCursor = MediaCursorFetcher.getAlbums(getApplicationContext(), (int)id, null);
    		if (albumsCursor != null) {
    			try {
		    		// An empty album result leaves theGoodStuff false, so the albums list is shown
		    		// instead, and the cursor is closed either way.
		    		if (albumsCursor.moveToFirst()) {
		    			final int albumId = albumsCursor.getInt(albumsCursor.getColumnIndex("_id"));
		    			final String albumName = albumsCursor.getString(albumsCursor.getColumnIndex("album")); 
		    			final SongsListActivity newFragment = new SongsListActivity();
		    			newFragment.setArguments((int)id, artist, albumId, albumName);
		    			getScreenNavigator().show(newFragment);
		    			theGoodStuff = true;
		    		}
    			} finally {
    				albumsCursor.close();
    			}
    		}
    	} 
    	if (!theGoodStuff) {
    		// no single album was opened, go to the albums list
	    	AlbumsListActivity newFragment = new AlbumsListActivity();
	    	newFragment.setArguments((int)id, artist);
	    	getScreenNavigator().show(newFragment);
    	}
    }

	@Override
	protected CursorAdapter createAdapter(Cursor c) {
		ArtistListAdapter adapter = new ArtistListAdapter(getApplicationContext(), onExtraListItemListener, 
			getLayoutInflater(null), c);
		adapter.setIsGridAdapter(isGridView());
		return adapter;
	}
	
	@Override
	public void setListAdapter(ListAdapter adp) {
		// The shuffle header exists only in list mode. It is added before the superclass sets the
		// adapter, because list views on older platform versions reject headers added after an
		// adapter.
		if (!isGridView()) {
			View newListHeaderViewShuffle = getLayoutInflater(null).inflate(R.layout.songlistheader, null);
			newListHeaderViewShuffle.setId(R.id.listview_songs_shuffle);
			ImageView icon = (ImageView)newListHeaderViewShuffle.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.icon_list_shuffle);
			TextView text = (TextView)newListHeaderViewShuffle.findViewById(R.id.text1);
			text.setText(getString(R.string.shuffle_all_songs));		
			getListView().addHeaderView(newListHeaderViewShuffle);
		}
		super.setListAdapter(adp);
	}
	
	@Override
	public ArrayList<PopupMenuItem> createMenuItems() {
		// Gives no menu, as null rather than an empty list, when there is no adapter or it has no
		// rows.
		if (getListAdapter() == null || getListAdapter().getCount() <= 0) return null;
		
		ArrayList<PopupMenuItem> menuItems = new ArrayList<PopupMenuItem>();

		menuItems.add(new PopupMenuItem(MENU_ITEM_SHUFFLE_ALL_SONGS, 
				R.string.shuffle_all_songs, R.drawable.menu_shuffle_all));

		return menuItems;
	}


	@Override
	public boolean onMenuItemSelected(long itemId) {
		boolean consumed = true;
		// Returns true only for the shuffle item, so other ids are reported as not consumed.
		switch ((int)itemId) {
		case MENU_ITEM_SHUFFLE_ALL_SONGS:
			startPlayingMusic(0, 0, 0, true);
			break;
		default:
			consumed = false;
			break;
		}
		return consumed;
	}
	
	 @Override
	 public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {		 
		 return PelvaZoAnalytics.TwAnalyticScreen.MY_MUSIC_ARTISTS;
	 }
	 
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 super.onCreateOptionsMenu(menu, inflater);
		 
		 inflater.inflate(R.menu.music_menu, menu);
	 }
	 
	 @Override
	 public void onPrepareOptionsMenu(final Menu menu) {
		 super.onPrepareOptionsMenu(menu);
		 
		 // The shuffle menu entry is visible only in grid mode, where the list's shuffle header
		 // row is not added.
		 boolean tablet = isGridView();
		 menu.findItem(R.id.menu_shuffle_all).setVisible(tablet);
	 }

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// Loads every artist, since no filter is passed.
		return new ArtistCursorLoader(getContext(), null);
	}

}
