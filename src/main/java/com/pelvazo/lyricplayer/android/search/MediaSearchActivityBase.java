/*
 * Search results screen over the device media library that turns taps on artist, album, song and
 * playlist rows into navigation or playback, and a per-row popup menu into tag editing, lyric
 * search, playlist changes and deletion. A row's menu button stores the row position in a shared
 * field, and both the menu entry list and the chosen action read the adapter item at that
 * position. Actions that need confirmation or input open a dialog fragment with a request code,
 * and onFragmentResult picks the follow-up step by that code. Deleting or renaming through these
 * results ends by re-running the search so the rows reflect the change.
 */
package com.pelvazo.lyricplayer.android.search;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvazo.common.Assert;
import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.common.db.SQLUtils;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.media.search.AbsMediaSearchAdapter;
import com.pelvazo.common.media.search.MediaSearchItems;
import com.pelvazo.common.media.search.MediaSearchItems.AbsItem;
import com.pelvazo.common.media.search.MediaSearchItems.Album;
import com.pelvazo.common.media.search.MediaSearchItems.Artist;
import com.pelvazo.common.media.search.MediaSearchItems.Playlist;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.DialogConfirmRemoveSongsFromStorage;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.DialogNewPlaylistName;
import com.pelvazo.lyricplayer.android.common.DialogSelectPlaylist;
import com.pelvazo.lyricplayer.android.common.media.search.AbsMediaSearchActivity;
import com.pelvazo.lyricplayer.android.library.AlbumsListActivity;
import com.pelvazo.lyricplayer.android.library.DialogExportAndAttachAlbumArt;
import com.pelvazo.lyricplayer.android.library.DialogRemoveSongsFromStorage;
import com.pelvazo.lyricplayer.android.library.SongsListActivity;
import com.pelvazo.lyricplayer.android.search.MediaSearchResultsAdapter.ContextMenuButtonClickListener;
import com.pelvazo.lyricplayer.android.tageditor.activity.AlbumActivity;
import com.pelvazo.lyricplayer.android.tageditor.activity.ArtistActivity;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public abstract class MediaSearchActivityBase extends AbsMediaSearchActivity implements TwMenuHandler, FragmentResultHandler {
	
	//request ids for fragment results
	private static final int REQUEST_REMOVE_SONGS = 1;
	/**
	 * Request codes only need to differ from one another, because onFragmentResult compares the
	 * incoming code against each of them to route a dialog result; REQUEST_REMOVE_SONGS above is
	 * 1.
	 */
	private static final int REQUEST_CONFIRM_DELETE_PLAYLIST = 2;
	private static final int REQUEST_CONFIRM_REMOVE_SONGS = 3;
	private static final int REQUEST_PLAYLIST_TO_ADD = 4;
	private static final int REQUEST_NEW_PLAYLIST_NAME = 5;
	
	//context menu items
	protected static final int MENU_ADD_PLAYLIST = 1;
	/**
	 * Menu ids are handed to PopupMenuItem and matched again in onTwMenuItemClicked, so they must
	 * be unique but need not be contiguous; MENU_ADD_PLAYLIST above is 1.
	 */
	protected static final int MENU_START_PLAYING = 2;
	protected static final int MENU_DELETE_PLAYLIST = 3;
	protected static final int MENU_DELETE_FROM_LIBRARY = 6;
	protected static final int MENU_SET_AS_RINGTONE = 7;
	protected static final int MENU_RENAME_PLAYLIST = 8;
	protected static final int MENU_EDIT_DETAILS = 11;
	protected static final int MENU_SHUFFLE_PLAYLIST = 12;
	protected static final int MENU_SET_ART_AS = 13;
	protected static final int MENU_FIND_LYRICS = 14;
	
	/**
	 * Prefixing the keys with the fully qualified class name keeps them apart from other keys
	 * placed in the same Bundle.
	 */
	private static final String KEY_BASE = MediaSearchActivityBase.class.getName();
	private static final String KEY_DIALOG_ITEM_ID = KEY_BASE + ".dialog.item_id";
	private static final String KEY_DIALOG_ITEM = KEY_BASE + ".dialog.item";
	
	/**
	 * Adapter position of the row whose menu button was pressed last. Every menu action finds its
	 * item by looking up this position in the list adapter, so it must be set before the menu
	 * entries are built.
	 */
	private int mCurrentPosition = 0;

	/**
	 * Given to the results adapter; it records the tapped row first and only then shows the popup,
	 * so getTwMenuItems and onTwMenuItemClicked read the item of that row.
	 */
	private ContextMenuButtonClickListener mMenuClickListener = new ContextMenuButtonClickListener() {
		
			@Override
			public void onClick(View v, int position) {
				mCurrentPosition = position;
				showContextMenuForView(MediaSearchActivityBase.this, v);
				
			}
		};
	
	/**
	 * Artist rows open the album list for that artist id, album rows open the song list with the
	 * album id, title and artist packed in a Bundle, song rows play just that song, and playlist
	 * rows open the song list by playlist id.
	 */
	@Override
	protected void onItemClick(int position, AbsItem item) {
		Log.e("In onclick method of mediaSearchActivityBase");
		Bundle args = new Bundle();
		if (item instanceof MediaSearchItems.Artist) {
			AlbumsListActivity fragment=new AlbumsListActivity();
       
			fragment.setArguments(((MediaSearchItems.Artist) item).getId(), null);
			getScreenNavigator().show(fragment);
			
    	} else if (item instanceof MediaSearchItems.Album) {
    		Album album = (Album) item;
    		args.putInt("album_id", album.getId());
    		args.putString("album", album.getTitle());
    		args.putString("artist", album.getArtist());
    		SongsListActivity fragment=new SongsListActivity();
    		fragment.setArguments(args);
    		getScreenNavigator().show(fragment);
    		
    	} else if (item instanceof MediaSearchItems.Song) {
    		try {
    			// A one-element array started at index 0 plays only the tapped song; if the Song
    			// cannot be built, SongNotFoundException is caught and nothing is played.
    			Song[] songs=new Song[]{new Song(getApplicationContext(), ((MediaSearchItems.Song) item).getId())};
	    		getFragmentActivity().getMediaPlayerHelper().startPlayingMusic( songs,0);
    		} catch(Song.SongNotFoundException e) {}
    		
    	} else if (item instanceof MediaSearchItems.Playlist) {
    		// Only the playlist id goes into the Bundle, while the album branch also adds title
    		// and artist.
    		args.putInt("playlist_id", ((Playlist) item).getId());
    		SongsListActivity fragment=new SongsListActivity();
    		fragment.setArguments(args);
    		getScreenNavigator().show(fragment);
    		
    	} else {
    		// Reached only for an item type none of the branches above covers.
    		Assert.ASSERT();
    	}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.list_scrollable_loading;
	}

	/**
	 * Left empty, so a changed query triggers nothing extra in this class.
	 */
	@Override
	protected void onSearchQueryChanged() {
	}

	/**
	 * The view with id android.R.id.empty is what the parent is given as the progress view.
	 */
	@Override
	protected int getProgressResId() {
		return android.R.id.empty;
	}

	@Override
	protected int getNoResultsTextResId() {
		return R.id.text_no_results;
	}

	/**
	 * The adapter gets the menu listener so each row's menu button can report its own position.
	 */
	@Override
	protected AbsMediaSearchAdapter createMediaSearchAdapter(AbsItem[] items) {
		return new MediaSearchResultsAdapter(getContext(), items, mMenuClickListener);
	}
	
	/**
	 * Artist and album menus offer shuffle, add-to-playlist and tag editing, and albums also
	 * album-art export; song menus offer add-to-playlist, tag editing and delete; playlist menus
	 * offer shuffle, rename and delete. For an item of any other type the list stays empty.
	 */
	@Override
	public ArrayList<PopupMenuItem> getTwMenuItems() {
		Log.e("In contextmenubuttonclicklistener method of MediaSearchActivityBase");
		AbsItem item = (AbsItem) getListAdapter().getItem(mCurrentPosition);
		
		ArrayList<PopupMenuItem> menuItems = new ArrayList<PopupMenuItem>();
		
		if(item instanceof MediaSearchItems.Artist) {
			Artist artist = (Artist) item;
			Log.d("item instanceof MediaSearchItems.Artist");
			menuItems.add(new PopupMenuItem(MENU_START_PLAYING, R.string.shuffle_all_songs));
			menuItems.add(new PopupMenuItem(MENU_ADD_PLAYLIST, R.string.add_to_playlist));
			// Lyric search is hidden when the artist name equals MediaStore.UNKNOWN_STRING; for
			// albums the album's artist is checked instead.
			if(!MediaStore.UNKNOWN_STRING.equals(artist.getTitle())) {
				menuItems.add(new PopupMenuItem(MENU_FIND_LYRICS, R.string.find_lyrics));
			}
			menuItems.add(new PopupMenuItem(MENU_EDIT_DETAILS, R.string.edit_tags));
			
		} else if(item instanceof MediaSearchItems.Album) {
			Album album = (Album) item;
			Log.d("item instanceof MediaSearchItems.Album");
			menuItems.add(new PopupMenuItem(MENU_START_PLAYING, R.string.shuffle_all_songs));
			menuItems.add(new PopupMenuItem(MENU_ADD_PLAYLIST, R.string.add_to_playlist));
			if(!MediaStore.UNKNOWN_STRING.equals(album.getArtist())) {
				menuItems.add(new PopupMenuItem(MENU_FIND_LYRICS, R.string.find_lyrics));
			}
			menuItems.add(new PopupMenuItem(MENU_EDIT_DETAILS, R.string.edit_tags));
			menuItems.add(new PopupMenuItem(MENU_SET_ART_AS, R.string.set_art_as));

		} else if(item instanceof MediaSearchItems.Song) {
			MediaSearchItems.Song song = (MediaSearchItems.Song) item;
			Log.d("item instanceof MediaSearchItems.Song");
			menuItems.add(new PopupMenuItem(MENU_ADD_PLAYLIST, R.string.add_to_playlist));
			// For songs one known field is enough: an unknown artist with a known title still
			// shows the entry, and only both unknown hide it.
			if(!MediaStore.UNKNOWN_STRING.equals(song.getArtist()) ||
					!MediaStore.UNKNOWN_STRING.equals(song.getTitle())) {
				menuItems.add(new PopupMenuItem(MENU_FIND_LYRICS, R.string.find_lyrics));
			}
			menuItems.add(new PopupMenuItem(MENU_EDIT_DETAILS, R.string.edit_tags));
			menuItems.add(new PopupMenuItem(MENU_DELETE_FROM_LIBRARY, R.string.delete));
		} else if(item instanceof MediaSearchItems.Playlist) {
			Log.d("item instanceof MediaSearchItems.Playlist");
			menuItems.add(new PopupMenuItem(MENU_SHUFFLE_PLAYLIST, R.string.shuffle_all_songs));
			menuItems.add(new PopupMenuItem(MENU_RENAME_PLAYLIST, R.string.rename));
			menuItems.add(new PopupMenuItem(MENU_DELETE_PLAYLIST, R.string.delete));
		}
		
		return menuItems;
	}

	/**
	 * Routes the chosen menu id to its action; an id that matches no case is ignored.
	 */
	@Override
	public void onTwMenuItemClicked(int itemID) {
		 switch(itemID) {
         case MENU_EDIT_DETAILS:
       	  menuEditDetails();
       	  break;

         case MENU_DELETE_PLAYLIST:
       	  menuDeletePlaylist();
       	  break;

         case MENU_START_PLAYING:
       	  menuStartPlaying();
       	  break;

         case MENU_SHUFFLE_PLAYLIST:
	      	  // Shuffle is only offered for playlist rows, so the item id here is a playlist id,
	      	  // and artist and album ids are passed as 0.
	      	  AbsItem item = (AbsItem) getListAdapter().getItem(mCurrentPosition);
	      	  int playlistId = item.getId();
	      	  //shuffle causes a start playing request to be sent
	      	  startPlayingMusic(0, 0, playlistId, true);
	      	  break;
         case MENU_SET_ART_AS:	
        	  // Only album menus add this entry, so the item id here is an album id.
        	  int albumId = ((AbsItem) getListAdapter().getItem(mCurrentPosition)).getId();
        	  DialogExportAndAttachAlbumArt fragment=new DialogExportAndAttachAlbumArt();
        	  fragment.setArguments(albumId);
       	      getFragmentActivity().getScreenNavigator().show(fragment);
        	  break;
         
         case MENU_RENAME_PLAYLIST:
       	  menuRenamePlaylist();
       	  break;

         case MENU_ADD_PLAYLIST:
       	  menuAddToPlaylist();
       	  break;

         case MENU_DELETE_FROM_LIBRARY:
       	  menuDeleteFromLibrary();
       	  break;

         case MENU_FIND_LYRICS:
        	 findLyrics();
        	 break;
         
         
         case MENU_SET_AS_RINGTONE:
       	  // setRingtone returns the name shown in the success toast, and a null return selects the
       	  // failure message instead.
       	  String name = MediaStoreUtils.setRingtone(getApplicationContext(),
       	    ((AbsItem) getListAdapter().getItem(mCurrentPosition)).getId());
       	  if(null != name) {
       		  String text = getString(R.string.ringtone_set, name);
       		  Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
       	  } else {
       		  String text = getString(R.string.ringtone_failed);
       		  Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
       	  }
       	  break;
		}	
	}
		
	/**
	 * Re-runs the current search so the rows reflect deleted or renamed library data.
	 */
	private void invalidateList() {
		search();
	}
	
	/**
	 * Collects the artist, and for songs also the track title, of the item at mCurrentPosition and
	 * opens the lyrics search with them. Artist rows use their title as the artist name, album
	 * rows their artist, and track stays null for both. Nothing opens for playlists or when the
	 * needed strings are null.
	 */
	private void findLyrics() {
			String artist = null, track = null;
			
			AbsItem item = (AbsItem) getListAdapter().getItem(mCurrentPosition);
			boolean search = false;
			if( item instanceof MediaSearchItems.Song) {
				artist = ((MediaSearchItems.Song) item).getArtist();
				track = ((MediaSearchItems.Song) item).getTitle();
				// A song needs only one of artist or title to be non-null, in line with the menu
				// rule for showing the entry.
				if (artist != null || track != null)
					search = true;
	    	} else if( item instanceof Artist ) {
	    		artist = ((Artist) item).getTitle();
	    		if (artist != null)
	    			search = true;
	    	} else if( item instanceof Album ) {
	    		artist = ((Album) item).getArtist();
	    		if (artist != null)
	    			search = true;
	    	}
			
			if(search) {
				LyricsSearchActivity fragment=new LyricsSearchActivity();
				fragment.setArguments(artist, track, null);
				getScreenNavigator().show(fragment);
			}
	}
	
	 /**
     * Start playing the artist, album or playlist
     */
    private void startPlayingMusic(int artistId, int albumId, int playlistId, boolean shuffle) {
    	// Callers set exactly one of the three ids and pass 0 for the other two; the remaining
    	// arguments are always null, 0 and 0.
    	getFragmentActivity().getMediaPlayerHelper().startPlayingMusic(artistId, albumId, playlistId, shuffle, null, 0, 0);
    }
    
	/**
	 * Opens the tag editor that matches the item type, passing the item id; playlists have no
	 * editor here and fall through with no effect.
	 */
	private void menuEditDetails() {
		AbsItem item = (AbsItem) getListAdapter().getItem(mCurrentPosition);
		
		if(item instanceof MediaSearchItems.Artist) {
		  int artistId = item.getId();
		  ArtistActivity artistActivity=new ArtistActivity();
		  artistActivity.setArguments(artistId);
		  getScreenNavigator().show(artistActivity);
		} else if(item instanceof MediaSearchItems.Album) {
		  int albumId = item.getId();
		  AlbumActivity albumActivity=new AlbumActivity();
		  albumActivity.setArguments(albumId);
		  getScreenNavigator().show(albumActivity);
			
		} else if(item instanceof MediaSearchItems.Song) {
		  int songId = item.getId();
		  SongActivity songActivity=new SongActivity();
		  songActivity.setArguments(songId);
		  getScreenNavigator().show(songActivity);
		}
	}
	
	/**
	 * Deletion takes two steps: this confirmation comes back under REQUEST_CONFIRM_REMOVE_SONGS,
	 * and only then does onFragmentResult start the removal dialog.
	 */
	private void menuDeleteFromLibrary() {
		AbsItem item = (AbsItem) getListAdapter().getItem(mCurrentPosition);
		DialogConfirmRemoveSongsFromStorage fragment=new DialogConfirmRemoveSongsFromStorage();
		fragment.setArgumentsForId(item.getId());
		getScreenNavigator().showForResult(fragment,this,REQUEST_CONFIRM_REMOVE_SONGS);
	}
	
    private void menuDeletePlaylist() {
    	Bundle args = new Bundle();
    	// The playlist id travels in the dialog args under KEY_DIALOG_ITEM_ID, and
    	// onFragmentResult reads it back from the result data with the same key rather than from
    	// mCurrentPosition.
    	args.putInt(KEY_DIALOG_ITEM_ID, ((AbsItem) getListAdapter().getItem(mCurrentPosition)).getId());
    	DialogConfirmation fragment =new DialogConfirmation();
    	fragment.setArgumentsForYesNo(args, R.string.delete_playlist_confirmation, 0, true);
    	getScreenNavigator().showForResult(fragment,this, REQUEST_CONFIRM_DELETE_PLAYLIST);
	}

	
	private void menuStartPlaying() {
		AbsItem item = (AbsItem) getListAdapter().getItem(mCurrentPosition);
	    // Shuffle is fixed on; the song branch does not use it because a single song is started
	    // directly.
	    boolean shuffle = true;
	  	
		  if(item instanceof MediaSearchItems.Artist) {
			  startPlayingMusic(item.getId(), 0, 0, shuffle);
		  } else if(item instanceof MediaSearchItems.Album) {
			  startPlayingMusic(0, item.getId(), 0, shuffle);
		  } else if(item instanceof MediaSearchItems.Song) {	
			  try {
				  MediaSearchItems.Song song = (MediaSearchItems.Song) item;
				  Song[] songs = new Song[] {new Song(getApplicationContext(), song.getId())};	
				  getFragmentActivity().getMediaPlayerHelper().startPlayingMusic(songs,0);  
			  } catch(Song.SongNotFoundException e) {}
		  }
	}
	
	private void menuRenamePlaylist() {
    	int playlistId = ((AbsItem) getListAdapter().getItem(mCurrentPosition)).getId();
    	
    	DialogNewPlaylistName fragment=new DialogNewPlaylistName();
    	// The playlist id given here is read back with getResultId when the rename result arrives.
    	fragment.setArguments(null, playlistId);
    	getScreenNavigator().showForResult(fragment, this, REQUEST_NEW_PLAYLIST_NAME);
	}

	private void menuAddToPlaylist() {
		Bundle args = new Bundle();
		// The whole item is stored as a Parcelable under KEY_DIALOG_ITEM, so onFragmentResult can
		// add it from the result data without consulting the list again.
		args.putParcelable(KEY_DIALOG_ITEM, (AbsItem) getListAdapter().getItem(mCurrentPosition));
		DialogSelectPlaylist fragment=new DialogSelectPlaylist();
		fragment.setArguments(args, true);
		getScreenNavigator().showForResult(fragment, this, REQUEST_PLAYLIST_TO_ADD);
	}

	/**
	 * Resolves the item to song ids and adds them to the playlist, then toasts how many were
	 * added. Artists and albums query the media store by id, with the album id in the first id
	 * slot and the artist id in the second, while a song is its own single id. Playlists and other
	 * types leave songIds null, so nothing is added and no toast appears. The cursor is closed in
	 * finally even if reading ids throws.
	 */
	private void addItemToPlaylist(MediaSearchItems.AbsItem item, int playlistId) {
		int[] songIds = null;
		
		Cursor cursor = null;
		try {
			if( item instanceof MediaSearchItems.Artist ) {
				cursor = MediaCursorFetcher.getSongIDs(getApplicationContext(), 
					 0, item.getId(), 0, null, false);
				songIds = SQLUtils.getAllIds(cursor);
			} else if( item instanceof MediaSearchItems.Album) {
				cursor = MediaCursorFetcher.getSongIDs(getApplicationContext(), 
						 item.getId(), 0, 0, null, false);
				songIds = SQLUtils.getAllIds(cursor);
			} else if( item instanceof MediaSearchItems.Song ) {
				songIds = new int[] {item.getId()};
			}
		}finally {
			if(cursor != null) cursor.close();
		}
		
		if(songIds != null && songIds.length > 0) {
			MediaStoreUtils.addSongsToPlaylist(getApplicationContext(), songIds, playlistId);
			// songIds.length is passed twice, once to choose the plural form and once to fill in
			// the number, so 12 added ids give a message with 12.
			String message = getResources().getQuantityString(R.plurals.N_tracks_added_playlist, songIds.length, songIds.length);
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}	  
	/**
	 * Dispatches dialog results by request code. Every branch first checks for RESULT_OK and only
	 * logs otherwise; branches that read extras also log and stop when the data is null.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] req="+requestCode+" code="+resultCode);
		
		// Final step of song deletion; only a successful removal re-runs the search.
		if(REQUEST_REMOVE_SONGS == requestCode) {
			if( Activity.RESULT_OK != resultCode ) {
				Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] no song removed");
			} else {
				Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] reload after song removal");
				invalidateList();
			}
		} else if(REQUEST_CONFIRM_DELETE_PLAYLIST == requestCode) {
			if( Activity.RESULT_OK != resultCode ) {
				Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] del.pl - declined");
			} else if( data == null ) {
				Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] del.pl - no result data");
			} else {
				int plId = data.getInt(KEY_DIALOG_ITEM_ID);
				Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] del.pl - will delete plId="+plId);
				
				// The toast's plural form is chosen by the number of playlists removed, but the
				// count is not passed as a format argument.
				int count = MediaStoreUtils.removePlaylist(getApplicationContext(), plId);
				String text = getResources().getQuantityString(R.plurals.N_playlists_deleted, count);
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
				// force-propagate playlists update
				getFragmentActivity().getDataCache().getLibraryDataManager().startUpdate();
				invalidateList();
			}
		} else if(REQUEST_CONFIRM_REMOVE_SONGS == requestCode) {
			if( Activity.RESULT_OK != resultCode ) {
				Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] rm.songs.confirm - declined");
			} else {
				// An id of 0 or less means the confirmation carried no song, so no removal starts.
				int songId = DialogConfirmRemoveSongsFromStorage.getResultId( data );
				if( songId <= 0 ) {
					Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] rm.songs.confirm - nothing to delete");
				} else {
					Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] rm.songs.confirm - will delete song.Id="+songId);
					DialogRemoveSongsFromStorage worker = new DialogRemoveSongsFromStorage();
					// Artist and album ids are 0, so only this one song is removed.
					worker.setArguments(0, 0, songId);
					getScreenNavigator().showForResult(worker,this,REQUEST_REMOVE_SONGS);
				}
			}
		} else if(REQUEST_PLAYLIST_TO_ADD == requestCode) {
			if( Activity.RESULT_OK != resultCode ) {
				Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] addto - declined");
			} else if( data == null ) {
				Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] addto - no result data");
			} else {
				AbsItem item = (MediaSearchItems.AbsItem) data.getParcelable(KEY_DIALOG_ITEM);
				if( item == null ) {
					Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] addto - item lost");
				} else {
					int plId = DialogSelectPlaylist.getResultId( data );
					String plName = DialogSelectPlaylist.getResultName(data);
					
					// A negative id means a new playlist was asked for: it is created from the
					// returned name, and the created id is used for the add. Without a name the
					// method returns without adding anything.
					if(plId < 0) {
						if(!TextUtils.isEmpty(plName)) {
							Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] addto - will create pl["+plName+"]");
					    	plId = MediaStoreUtils.createPlaylist(getApplicationContext(),
					                plName);
							// force-propagate playlists update
							getFragmentActivity().getDataCache().getLibraryDataManager().startUpdate();
						} else {
							Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] addto - no name for new playlist");
							return;
						}
					}
					Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] addto - will add "+item+" to plId="+plId+" name["+plName+"]");
					addItemToPlaylist(item, plId);
				}
			}
		} else if(REQUEST_NEW_PLAYLIST_NAME == requestCode) {
			if( Activity.RESULT_OK != resultCode ) {
				Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] renpl - declined");
			} else {
				int plId = DialogNewPlaylistName.getResultId( data );
				String plName = DialogNewPlaylistName.getResultText(data);
	          
				// An empty name skips the rename; otherwise the playlist is renamed and the search
				// re-run so the new name shows.
				if(TextUtils.isEmpty(plName)) {
					Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] renpl - name lost");
				} else {
					Log.d("MediaSearchActivityBase::onFragmentResult: q=["+getQuery()+"] renpl - will rename plId="+plId+" to name["+plName+"]");
					MediaStoreUtils.renamePlaylist(getContext(), plName, plId);
					invalidateList();
				}
			}
		}
	}
}
