/*
 * Shows a list of songs scoped by any combination of playlist, album and artist, all taken from
 * the fragment arguments in parseBundle. The playlist id is set there before any query runs,
 * onCreateLoader feeds the scope to SongsCursorLoader, and createAdapter builds a SongListAdapter
 * over the resulting cursor. Each time the list data is replaced, invalidateList refreshes the
 * album header view with cover, names and song count. Row clicks start playback from the adapter's
 * cursor. The shuffle header row, or the shuffle menu item in grid mode, plays the whole scope
 * shuffled.
 */
package com.pelvazo.lyricplayer.android.library;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.media.LibraryInfo;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.adapters.SongListAdapter;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.views.MyMusicHeaderView;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.partner.toneshub.TonesHubHelper;

public abstract class AbsSongsListActivity extends ContextListActivityCursorLoader  {

    public static final String KEY_PLAYLIST_ID     = "playlist_id";
    public static final String KEY_ARTIST_ID       = "artist_id";
    public static final String KEY_ARTIST          = "artist";
    public static final String KEY_ALBUM_ID        = "album_id";
    public static final String KEY_ALBUM           = "album";

    /**
     * Negative ids mark the built-in lists. They cannot clash with real playlists, because those
     * are recognised by the "> 0" checks in onActivityCreated and onItemClick.
     */
    public static final int PLAYLIST_ID_MOST_PLAYED      = -5786;
    public static final int PLAYLIST_ID_RECENTLY_PLAYED  = -542546; 

    
    private int mArtistId = 0;
    private int mAlbumId  = 0;
    private String mAlbum;
    private String mArtist;

    /**
     * Found in onActivityCreated. It must be assigned before updateHeaderView runs, because that
     * method uses it without a null check.
     */
    private View mHeaderView = null;

    private ListItemExtraSelectedListener onExtraListItemListener = new ListItemExtraSelectedListener() {
        @Override
        public void onExtraButtonClick(View v, int id, int position) {
            showContextMenu(v, id, position);
        }
    };

    protected String getArtist() { return mArtist; }
    protected String getAlbum()  { return mAlbum; }
    protected int getArtistId()  { return mArtistId; }
    protected int getAlbumId()   { return mAlbumId; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_music_list, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        mHeaderView = getView().findViewById(R.id.header);
        // On tablets the cover is resized to 300 pixels square, scaled for the screen density.
        if ( getFragmentActivity().isTablet() ){
            View v = mHeaderView.findViewById(R.id.albumcover);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = AndroidUtils.getScaledPixels(getApplicationContext(), 300);
            lp.width  = AndroidUtils.getScaledPixels(getApplicationContext(), 300);
        }
        

        // Column index 3 is handed to the base class as the list id column.
        setListIdColumn(3);
        
        LibraryInfo info = getFragmentActivity().getDataCache().getLibraryDataManager().getCurrentInfo();

        if ( !AndroidUtils.hasStorage(false) ){
            ((TextView)getView().findViewById(android.R.id.empty)).setText(R.string.no_sdcard_found);
        } else {
            // A positive playlist id selects the playlist-specific message. Otherwise, if the
            // library reports songs, the empty view is hidden altogether.
            if ( getPlaylistId() > 0 ){
                ((TextView)getView().findViewById(android.R.id.empty)).setText(R.string.no_music_found_on_playlist);
            } else {
                if (  info == null || info.getSongCount() == 0 ){
                    ((TextView)getView().findViewById(android.R.id.empty)).setText(R.string.no_music_found_on_sd);
                } else {
                    getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
                }
            }
        }
        
        // The base class runs last, after mHeaderView is assigned and the empty text is chosen.
        super.onActivityCreated(savedInstanceState);
    }
    
    
	@Override
	protected void parseBundle(Bundle extras) {

		super.parseBundle(extras);
		
		// Missing keys default to 0, which the rest of the code treats as "not scoped by this
		// value".
		mArtistId = extras.getInt(KEY_ARTIST_ID, 0);
		mAlbumId  = extras.getInt(KEY_ALBUM_ID, 0);
		mArtist = extras.getString(KEY_ARTIST);
		mAlbum = extras.getString(KEY_ALBUM);
		
	    // need to set playlist id before we select data
		setPlaylistId(extras.getInt(KEY_PLAYLIST_ID, 0));

        // need to get album
        if ( mAlbumId > 0 && mAlbum == null ){  
	        // Only runs for an album id with no name. The first album row supplies both names, and
	        // the cursor is closed in finally even if reading a column throws.
	        Cursor c  = MediaCursorFetcher.getAlbums(getActivity().getApplicationContext(), 0, null, mAlbumId);
	        if ( c != null ) {
	            try {
    	            if ( c.moveToFirst() ){
    	                mAlbum = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
    	                // getColumnIndexOrThrow throws if the artist column is absent, whereas the
    	                // album column lookup above returns -1 instead.
    	                mArtist  = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
    	            }
	            } finally {
	                c.close();
	            }
	        }
		}
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		
	    // The existence check keeps a repeated setListAdapter call from stacking a second shuffle
	    // header on the list.
	    if ( !isGridView() ){ 
	        ListView lv = getListView();
	        View header = lv.findViewById(R.id.listview_songs_shuffle);
	        if ( header == null ){
	            header = getLayoutInflater(null).inflate(R.layout.songlistheader, null);
	            header.setId(R.id.listview_songs_shuffle);
	            ((ImageView)header.findViewById(R.id.icon)).setImageResource(R.drawable.icon_list_shuffle);
	            TextView tv = (TextView)header.findViewById(R.id.text1);
	            tv.setText(getString(R.string.shuffle_all_songs));
	            header.findViewById(R.id.strip).setVisibility(View.VISIBLE);
	            lv.addHeaderView(header);
	        }
	    }

	    super.setListAdapter(adapter);
	}
	

    @Override
    public void onItemClick(AbsListView listview, View v, int pos, long id) {

        // skip the header views. 
        if ( pos >= getHeaderCount() ){
            // Converts the list position to a cursor row. For example, with one header, pos 1
            // becomes row 0.
            pos -= getHeaderCount();
            SongListAdapter adapter = (SongListAdapter) getListAdapter();
            if ( adapter == null || adapter.getCursor() == null )
                return;
            
            // Only a positive id counts as a real playlist; the negative built-in ids play as
            // plain lists.
            boolean fromPlaylist = getPlaylistId() > 0;
            getFragmentActivity().getMediaPlayerHelper().startPlayingMusic(((SongListAdapter) getListAdapter()).getCursor(), pos, fromPlaylist);
            
        } else if ( id == -1 ){
            // The header row has id -1 and shuffles the current artist, album and playlist scope.
            startPlayingMusic(getArtistId(), getAlbumId(), getPlaylistId(), true);
        }   
    }
    
    @Override
    protected CursorAdapter createAdapter(Cursor c){
    	// The adapter receives the same album, artist and playlist scope as the loader.
    	return new SongListAdapter(getActivity(), mAlbumId, mArtistId, getPlaylistId(), onExtraListItemListener, getLayoutInflater(null), c);
    }	

    @Override
    public void invalidateList(Cursor c) {
        super.invalidateList(c);
        // The header is refreshed after each data swap, so its song count follows the new cursor.
        updateHeaderView();
    }

    protected void updateHeaderView() {
        
        // Without storage the header is hidden, and nothing is queried.
        if ( !AndroidUtils.hasStorage(false) ){
            mHeaderView.setVisibility(View.GONE);

        } else {
            
        	final Song song = new Song();
        	
        	
            String albumName = "";
            String artistName = "";
            
            String counttxt;
             
            // get count from adapter - otherwise we have to query the db once more
            SongListAdapter adp = (SongListAdapter) getListAdapter();
            // The adapter's count is used when an adapter exists; otherwise one count query runs
            // with the same scope.
            int songcount = adp != null ? adp.getCount() : MediaCursorFetcher.getSongsCount(getActivity().getApplicationContext(), mAlbumId, mArtistId, getPlaylistId(), null);
            // The plural resource picks the form by count. For example, 1 gives the singular form,
            // and 12 gives the plural form formatted with 12.
            counttxt = getResources().getQuantityString(R.plurals.N_songs, songcount, songcount);
            
            
            if ( mAlbumId > 0 ){
                
                albumName = MediaCursorFetcher.getAlbumNameById(getActivity().getApplicationContext(), mAlbumId);
                // The song keeps the raw stored name, while albumName may be replaced by the
                // "unknown" label for display.
                song.album = albumName;
                
                if ( !MediaStoreUtils.isStringValidMetaData(albumName)) {
                    albumName = getString(R.string.unknown_album);
                }
                
                artistName = MediaCursorFetcher.getAlbumArtistNameById(getActivity().getApplicationContext(), mAlbumId);
                // Same split as for the album: the raw artist name goes to the song, and the label
                // goes to the display.
                song.artist = artistName;
                
                if ( !MediaStoreUtils.isStringValidMetaData(artistName)) {
                	artistName = getString(R.string.unknown_artist);
                }
            }

            if ( getPlaylistId() > 0 || getPlaylistId() == PLAYLIST_ID_RECENTLY_PLAYED ){
                
                if ( getPlaylistId() == PLAYLIST_ID_RECENTLY_PLAYED){
                    getString(R.string.recently_added_songs);
                } else {
                    MediaCursorFetcher.getPlaylistNameById(getActivity().getApplicationContext(), getPlaylistId());
                }
            }
            
            // The header is shown only for an album scope; artist-only and playlist lists hide it.
            if ( mAlbumId > 0 ){
            	
            	final PelvaZoAnalytics analytics = getAnalytics();
            	
            	View.OnClickListener onRingtoneClickListener = null;
            	
            	// only show in non-pro version
            	if ( !getFragmentActivity().getAppConfig().isBuildForPro() ){
            		// Created only when the app config is not the pro build; otherwise null is
            		// passed to prepare. When clicked, it launches a tone search for the song and
            		// logs an analytics event.
            		onRingtoneClickListener = new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				TonesHubHelper.launchToneSearch(getContext(), TonesHubHelper.TonesHubCampaign.LIBRARY, song);
            				analytics.logEvent(getAnalyticsScreenName(), "Get Ringtone", null, 0L);
            			}
            		};
            	}
            	
            	MyMusicHeaderView.prepare(mHeaderView, song, null, albumName, artistName, counttxt, onRingtoneClickListener);
            	mHeaderView.setVisibility(View.VISIBLE);
            	
            } else {
                mHeaderView.setVisibility(View.GONE);
            }
        }
    }
    

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves every key that parseBundle reads, including the playlist id.
        outState.putInt(KEY_ALBUM_ID, mAlbumId);
        outState.putInt(KEY_ARTIST_ID, mArtistId);
        outState.putInt(KEY_PLAYLIST_ID, getPlaylistId());
        outState.putString(KEY_ARTIST, mArtist);
        outState.putString(KEY_ALBUM, mAlbum);
    }

    
    @Override
    protected void startPlayingAt(int songId){
        super.startPlayingAt(songId);

        // Passing the adapter's last filter makes playback cover the currently filtered list,
        // starting at songId.
        String filter = ((SongListAdapter) getListAdapter()).getLastFilter();

        getFragmentActivity().getMediaPlayerHelper().startPlayingMusic(mArtistId, mAlbumId, getPlaylistId(), false, filter, -1, songId);
    }

    
    @Override
    public String getFragmentTitle(boolean animating) {
		// Precedence is album, then artist, then the generic label. For example, an empty album
		// with the artist "X" gives "X".
		return TextUtils.isEmpty(mAlbum) ? (TextUtils.isEmpty(mArtist) ? getString(R.string.songs) : mArtist) : mAlbum;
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
    // The shuffle item appears only in grid mode.
    menu.findItem(R.id.menu_shuffle_all).setVisible(isGridView());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      boolean res = true;
      if ( item.getItemId() == R.id.menu_shuffle_all ){
          startPlayingMusic(getArtistId(), getAlbumId(), getPlaylistId(), true);
      } else {
          res = super.onOptionsItemSelected(item);
      }
      return res;
  }
  
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Queries with the playlist, album and artist scope set in parseBundle, with no text filter.
      return new SongsCursorLoader(getContext(), getPlaylistId(), mAlbumId, mArtistId, null);
  }
  

}
