/*
 * Shows the albums of the media library as a list on phones or a grid on tablets, optionally
 * limited to one artist. parseBundle reads the artist id and name from the fragment arguments.
 * onCreateLoader passes that id to AlbumCursorLoader, and createAdapter wraps the resulting cursor
 * in an AlbumsListAdapter. In list mode, setListAdapter first adds header rows for shuffling and
 * for showing all of the artist's songs, and onItemClick separates those header rows from album
 * rows. While the fragment is resumed, media mount and unmount broadcasts trigger reloadData, and
 * fast scrolling switches album art off and back on.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.LibraryInfo;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.receiver.SyncBroadcastReceiver;
import com.pelvazo.common.view.FastScrollView;
import com.pelvazo.lyricplayer.android.adapters.AlbumsListAdapter;
import com.pelvazo.lyricplayer.library.R;

public abstract class AbsAlbumsListActivity extends ContextListActivityCursorLoader
	implements FastScrollView.OnFastScrollingListener {
	
	public static final String KEY_ARTIST_ID = "artist_id";
	public static final String KEY_ARTIST 	 = "artist";

	private int mArtist_id = 0;
	private String mArtist = null;
	private com.pelvazo.lyricplayer.android.views.FastScrollView mFastScroll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Tablets get the grid layout from createViewRotated; every other device inflates the
	    // plain list layout.
	    return  isGridView()
	            ? createViewRotated(inflater, container, savedInstanceState)
	            : inflater.inflate(R.layout.my_music_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Needs getView(), so it runs after super.onActivityCreated. onInitializeUiRotated calls
		// it again because a rotation rebuilds the layout and its fast_scroll view.
		setupFastScroller();
		
		LibraryInfo info = getFragmentActivity().getDataCache().getLibraryDataManager().getCurrentInfo();
		
        // Missing storage takes priority over an empty library. If storage exists and the library
        // reports albums, the layout's own empty text stays as it is.
        if ( !AndroidUtils.hasStorage(false) ){
            ((TextView)getView().findViewById(android.R.id.empty)).setText(R.string.no_sdcard_found);
        } else if ( info == null || info.getAlbumCount() == 0 ) {
            ((TextView)getView().findViewById(android.R.id.empty)).setText(R.string.no_music_found_on_sd);
        }
		
		// Column index 2 is handed to the base class as the list id column, and onItemClick later
		// receives that value as the album id.
		setListIdColumn(2);
	}

	@Override
	protected void onInitializeUiRotated(Bundle savedInstanceState, boolean isPortrait) {
	    super.onInitializeUiRotated(savedInstanceState, isPortrait);
        setupFastScroller();
	}

	private void setupFastScroller() {
	    mFastScroll = (com.pelvazo.lyricplayer.android.views.FastScrollView) getView().findViewById(R.id.fast_scroll);
	    mFastScroll.setListener(this);
	}

	@Override
	public boolean isGridView() {
		return getFragmentActivity().isTablet();
	}
	
	@Override
	public String getFragmentTitle(boolean animating) {
        if ( mArtist != null ){
			return mArtist;
		} else {
			return getString(R.string.albums);
		}
	}

	@Override
	protected void parseBundle(Bundle extras) {
		super.parseBundle(extras);
		// getInt yields 0 when the key is absent. setListAdapter then treats 0 as no artist unless
		// a name is also present.
		mArtist_id = extras.getInt(KEY_ARTIST_ID);
		mArtist = extras.getString(KEY_ARTIST);
        // When no name was passed, it is looked up by id, even when that id is 0.
        if ( mArtist == null ){
        	mArtist = MediaCursorFetcher.getArtistById(getActivity().getApplicationContext(), mArtist_id);
        }
	}
	
	protected int getArtistId() {
		return mArtist_id;
	}
	
	protected String getArtist() {
		return mArtist;
	}

	@Override
	public void onItemClick(AbsListView listview, View v, int pos, long id) {

		// if clicked on a list item
		if ( pos >= getHeaderCount()   ){
			
	        // Positions at or above the header count are album rows, so row positions are shifted
	        // by the number of headers. For example, with two headers, pos 2 is cursor row 0,
	        // which is why the cursor is moved to pos - getHeaderCount() below.
	        Cursor c = (Cursor) getListAdapter().getItem(pos);

	        Bundle extras = new Bundle(); 
	        // Playlist id 0 keeps the songs screen from being scoped to a playlist.
	        extras.putInt(SongsListActivity.KEY_PLAYLIST_ID, 0);       // clear
	        extras.putInt(SongsListActivity.KEY_ARTIST_ID, mArtist_id);
	        // This is the fragment's own artist and acts as a fallback; the row's artist
	        // overwrites it when the cursor row can be reached.
	        extras.putString(SongsListActivity.KEY_ARTIST, mArtist);

          	if (c != null && c.moveToPosition(pos - getHeaderCount())) {
          		extras.putString(SongsListActivity.KEY_ALBUM, c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
          		extras.putString(SongsListActivity.KEY_ARTIST, c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
          	}
          	
          	// id comes from the list id column, so it is the album id of the clicked row.
          	extras.putInt(SongsListActivity.KEY_ALBUM_ID, (int) id);

            SongsListActivity fragment = new SongsListActivity();
            fragment.setArguments(extras);
            getScreenNavigator().show(fragment);
            
	     } else {
	    	 // Header rows report id -1. Position 0 is the shuffle header, and position 1 exists
	    	 // only when the second header was added in setListAdapter.
	    	 if (id == -1) {
	    	 	  switch (pos) {
	    	 	// shuffle this artist
	    	 	   case 0:
	    	 	       // Album id 0 shuffles across all albums of this artist rather than a single
	    	 	       // one.
	    	 	       startPlayingMusic(getArtistId(), 0, getPlaylistId(), true);
	    	 	       break;
	    	 	   // Opens the songs screen for the whole artist, unscoped by album.
	    	 	   case 1:
	    	 	        SongsListActivity fragment = new SongsListActivity();
                        fragment.setArguments(getArtistId(), getArtist());
                        getScreenNavigator().show(fragment);
                        break;
	    	 	  }
	    	 }
	     }
	}
	
	@Override
	protected CursorAdapter createAdapter(Cursor c){
	    // The listener routes each row's extra button to showContextMenu with that row's id and
	    // position.
	    AlbumsListAdapter adapter =  new AlbumsListAdapter(getApplicationContext(), mArtist_id, onExtraListItemListener, getLayoutInflater(null), c);
	    adapter.setIsGridAdapter(isGridView());
	    return adapter;
	}

	@Override
	public void setListAdapter(ListAdapter adp) {

		// Grid mode gets no header rows; its shuffle action lives in the options menu instead,
		// which onPrepareOptionsMenu shows only for the grid.
		if (!isGridView()) {
			
			// Headers are added before super.setListAdapter, because older platform versions only
			// accept ListView headers before the adapter is set.
			View header = getLayoutInflater(null).inflate(R.layout.songlistheader, null);
			header.setId(R.id.listview_songs_shuffle);
			ImageView iv = (ImageView) header.findViewById(R.id.icon);
			iv.setImageResource(R.drawable.icon_list_shuffle);
			TextView tv  = (TextView) header.findViewById(R.id.text1);
			tv.setText(getString(R.string.shuffle_all_songs));
			getListView().addHeaderView(header);
			
			// The second header appears only when an artist is known by id or by name. Its
			// presence makes position 1 mean "show all songs" in onItemClick.
			if ( mArtist_id > 0 || StringUtils.hasChars(mArtist)){
				// second header: show all songs of this artist
				View header2 = getLayoutInflater(null).inflate(R.layout.songlistheader, null);
				header2.setId(R.id.listview_albums_header);
				iv = (ImageView) header2.findViewById(R.id.icon);
				iv.setImageResource(R.drawable.icon_list_songs);
				tv  = (TextView) header2.findViewById(R.id.text1);
				tv .setText(getString(R.string.show_all_songs));
				header2.findViewById(R.id.strip).setVisibility(View.VISIBLE);
				getListView().addHeaderView(header2);
				header2.findViewById(R.id.strip).setVisibility(View.VISIBLE);
				
			} else {
				// The strip is made visible only on the bottom-most header: on header2 when it
				// exists, otherwise on the shuffle header.
				header.findViewById(R.id.strip).setVisibility(View.VISIBLE);
			}
		}

		super.setListAdapter(adp);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
        // Stores the same keys that parseBundle reads, so a restored instance carries the same
        // artist scope.
        outState.putInt(KEY_ARTIST_ID, mArtist_id);
        outState.putString(KEY_ARTIST, mArtist);
	}
	
	
	  @Override
	  public void onPause() {
	    // Unregisters here to pair with the registration in onResume, so the receiver is active
	    // only while the fragment is resumed.
	    mSdCardEventReceiver.unregister(getActivity());

	    super.onPause();
	  }
	  
	  @Override
	  public void onResume() {
	    super.onResume();

	    // Covers removal, unmount, mount and bad removal. The file data scheme is required because
	    // these media broadcasts carry a file URI, and a filter without a scheme does not match
	    // them.
	    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_REMOVED);
	    intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
	    intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
	    intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
	    intentFilter.addDataScheme("file");

	    mSdCardEventReceiver.register(getActivity(), intentFilter);
	  }

	  /**
	   * Any matching media event reloads the album data, regardless of which action arrived.
	   */
	  private final SyncBroadcastReceiver mSdCardEventReceiver = new SyncBroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      // reload data
      reloadData();
    }

  };
  
  
  private ListItemExtraSelectedListener onExtraListItemListener = new ListItemExtraSelectedListener() {
		@Override
		public void onExtraButtonClick(View v, int id, int position) {
			showContextMenu(v, id, position);
		}
  };
  
    

  /**
   * Album art is turned off while the fast scroller drags, so rows are drawn without covers.
   */
  @Override
  public void onFastScrollingStart() {
      ListAdapter adp = getListAdapter();
      if ( adp != null && adp instanceof AlbumsListAdapter ){
          ((AlbumsListAdapter) adp).setDisableAlbumArt(true);
      }
  }

  @Override
  public void onFastScrollingFinished() {
      // notifyDataSetChanged redraws the visible rows, so their covers load again once scrolling
      // stops.
      ListAdapter adp = getListAdapter();
      if ( adp != null && adp instanceof AlbumsListAdapter ){
          ((AlbumsListAdapter) adp).setDisableAlbumArt(false);
          ((AlbumsListAdapter) adp).notifyDataSetChanged();
      }
  }

  /*
   * for grid view
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.music_menu, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // The shuffle item appears only in grid mode, where there is no shuffle header row.
    menu.findItem(R.id.menu_shuffle_all).setVisible(isGridView());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      boolean res = true;
      if ( item.getItemId() == R.id.menu_shuffle_all ){
         // Same action as header position 0: shuffle all of the artist's songs.
         startPlayingMusic(getArtistId(), 0, getPlaylistId(), true);
      } else {
          res = super.onOptionsItemSelected(item);
      }
      return res;
  }
  
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // The album query is scoped by mArtist_id with no text filter, so the arguments must be
      // parsed before the loader is created.
      return new AlbumCursorLoader(getContext(), mArtist_id , null);
  }

}
