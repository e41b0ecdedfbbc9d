/*
 * Provides the shared base for library screens whose rows (artists, albums, songs, playlists or
 * play-queue entries) each open a popup context menu and act on the chosen row. A subclass sets
 * the kind of id its rows carry with setListIdColumn and, when showing a playlist's contents, the
 * playlist id with setPlaylistId. showContextMenu records the tapped row in mSelectedItem,
 * getTwMenuItems builds the menu for the current column kind, and onTwMenuItemClicked sends the
 * choice to a handler. Handlers either act at once, start a background song lookup, or open a
 * dialog through the screen navigator whose answer comes back in onFragmentResult, matched by a
 * request code. The same class can render as a list or as a grid, and in grid mode it keeps the
 * grid and its adapter itself.
 */
package com.pelvazo.lyricplayer.android.library;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.common.db.SQLUtils;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.Song;
import com.pelvazo.lyricplayer.android.common.DialogConfirmRemoveSongsFromStorage;
import com.pelvazo.lyricplayer.android.common.DialogConfirmation;
import com.pelvazo.lyricplayer.android.common.DialogNewPlaylistName;
import com.pelvazo.lyricplayer.android.common.DialogSelectPlaylist;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.community.SongSearchResultsActivity;
import com.pelvazo.lyricplayer.android.tageditor.activity.AlbumActivity;
import com.pelvazo.lyricplayer.android.tageditor.activity.ArtistActivity;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.library.R;
import com.pelvazo.partner.toneshub.TonesHubHelper;

import java.util.ArrayList;

/**
 * Base class for all activities that show items with context menu (other than
 * long-Tap). Derived classes will generally provide ways to show info/library
 * items.
 * 
 */
public abstract class ContextListActivity extends AbsListFragment implements
TwMenuHandler, FragmentResultHandler
{
    /**
     * Menu item ids passed to PopupMenuItem and matched again in onTwMenuItemClicked; values 5, 9,
     * 10 and 15 are not defined here, and MENU_MAX equals the highest id defined here
     * (MENU_GET_RINGTONE, 19).
     */
    protected static final int MENU_ADD_PLAYLIST            = 1;
    protected static final int MENU_START_PLAYING           = 2;
    protected static final int MENU_DELETE_PLAYLIST         = 3;
    protected static final int MENU_DELETE_SONG_FROM_PLAYLIST = 4;
    protected static final int MENU_DELETE_FROM_LIBRARY     = 6;
    protected static final int MENU_SET_AS_RINGTONE         = 7;
    protected static final int MENU_RENAME_PLAYLIST         = 8;
    protected static final int MENU_EDIT_DETAILS            = 11;
    protected static final int MENU_SHUFFLE_PLAYLIST        = 12;
    protected static final int MENU_SET_ART_AS              = 13;
    protected static final int MENU_FIND_LYRICS             = 14;
    protected static final int MENU_ADD_NEXT_IN_QUEUE       = 16;
    protected static final int MENU_ADD_TO_END_OF_QUEUE     = 17;
    protected static final int MENU_MAP                     = 18;
    protected static final int MENU_GET_RINGTONE            = 19;
    protected static final int MENU_MAX                     = MENU_GET_RINGTONE;
    
    /**
     * Request codes for showForResult, numbered 1 to 5 by chaining each to the previous one, so
     * every dialog's answer reaches its own branch in onFragmentResult.
     */
    private static final int REQUEST_REMOVE_SONGS           = 1;
    private static final int REQUEST_CONFIRM_DELETE_PLAYLIST= REQUEST_REMOVE_SONGS + 1;
    private static final int REQUEST_CONFIRM_REMOVE_SONGS   = REQUEST_CONFIRM_DELETE_PLAYLIST + 1;
    private static final int REQUEST_PLAYLIST_TO_ADD        = REQUEST_CONFIRM_REMOVE_SONGS + 1;
    private static final int REQUEST_NEW_PLAYLIST_NAME      = REQUEST_PLAYLIST_TO_ADD + 1;


    /**
     * Prefixing keys with the fully qualified class name keeps them distinct from other keys
     * placed in the same bundle.
     */
    private static final String KEY_BASE = ContextListActivity.class.getName();
    
    /**
     * Holds the selected row id inside a dialog's argument bundle; onFragmentResult reads it back
     * from the result bundle to know which playlist or item the answer refers to.
     */
    private static final String KEY_DIALOG_ITEM_ID = KEY_BASE + ".dialog.item_id";

    /**
     * Kinds of id a screen's rows can carry, selected with setListIdColumn; the kind decides the
     * menu contents and how the selected id is passed on (for example, as an album id or as an
     * artist id).
     */
    public static final int COLUMN_ARTIST_ID 	= 1;
    public static final int COLUMN_ALBUM_ID 		= 2;
    public static final int COLUMN_SONG_ID 		= 3;
    public static final int COLUMN_PLAYLIST_ID   = 4;
    public static final int COLUMN_PLAYQUEUE_ID  = 5;
    
	/**
	 * Used only in grid mode, where this class rather than the list base owns the view and its
	 * adapter.
	 */
	private GridView mGridView;
	private ListAdapter   mGridAdapter;
    /**
     * Background song lookup started by findLyrics or menuGetRingtone; startLoadingSongInfo
     * cancels the previous lookup first, so at most one result handler is pending.
     */
    private TaskLoadSongInfo mTaskLoadSongInfo;
	/**
	 * Defaults to song rows until a subclass calls setListIdColumn.
	 */
	private int mCol = COLUMN_SONG_ID;
	/**
	 * A value above zero means the rows are the contents of that playlist: the menu then offers
	 * removal from the playlist instead of adding to one, and menuDeleteSongFromPlaylist removes
	 * from this playlist.
	 */
	private int mPlaylistId = 0;
	/**
	 * The row the context menu was last opened for; every menu handler reads its id from here, so
	 * showContextMenu must update it before the menu appears.
	 */
	private final SelectedItem mSelectedItem = new SelectedItem();
	/**
	 * First visible row saved in onPause and scrolled back to in onResume.
	 */
	private int mListPosition;
	
    private Bundle mBundle = null;
    
    /**
     * Created with the fragment, so posted runnables run on that thread's queue after the current
     * work finishes.
     */
    private final Handler mHandler = new Handler();
	
	/**
	 * to be re-implemented by sub classes.
	 * Will be called if there is bundle data passed to the activity
	 */
	protected void parseBundle(Bundle bundle)
	{
	    // meant for subclasses
	}
    
    /**
     * Hides the empty view, enables type-to-filter, then hands parseBundle the saved state if
     * there is one, otherwise the fragment arguments; saved state takes precedence, and when both
     * are null parseBundle is not called.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        getAbsListView().setTextFilterEnabled(true);
        
        // best bundle to parse
        mBundle = savedInstanceState;
        if (mBundle == null)
        {
            mBundle = getArguments();
        }
        
        if (mBundle != null)
        {
            parseBundle(mBundle);
        }
    }

    @Override
    protected View onCreateViewRotated(LayoutInflater inflater, ViewGroup container, Bundle state,
            boolean justCreated)
    {
        // Inflates the grid or list layout according to isGridView; false keeps the inflater from
        // attaching the view, leaving that to the caller.
        final View v = inflater.inflate(isGridView() ? R.layout.my_music_grid : R.layout.my_music_list, container, false);
        return v;
    }

    /**
     * In grid mode, rebinds everything to the newly inflated grid: the old grid's state is
     * captured first, then the new grid is looked up, given a click listener, handed the previous
     * adapter, and finally given the saved state back.
     */
    @Override
    protected void onInitializeUiRotated(Bundle state, boolean justCreated)
    {
        if (isGridView())
        {
            Parcelable gridViewState = null;
            // The old grid's state has to be read before mGridView is pointed at the new view, or
            // it would be lost; on the first call mGridView is null and nothing is restored.
            if (mGridView != null)
            {
                gridViewState = mGridView.onSaveInstanceState();
            }
            
            mGridView = (GridView)findViewById(R.id.grid);
            
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> list, View view, int pos, long id)
                {
                    // Grid taps go to the same abstract onItemClick that list taps reach through
                    // onListItemClick.
                    ContextListActivity.this.onItemClick((GridView)list, view, pos, id);
                }
            });

            // Moves the adapter kept from the old grid onto the new one; setListAdapter stores it
            // back in mGridAdapter.
            if (mGridAdapter != null)
            {
                ListAdapter adapter = mGridAdapter;
                mGridAdapter = null;
                
                setListAdapter(adapter);
            }
            
            // Applied to the new grid after its adapter is set.
            if (gridViewState != null)
            {
                mGridView.onRestoreInstanceState(gridViewState);
            }
        }
    }
    
    /**
     * Grids carry no header views, so 0; lists report their ListView header count.
     */
    public int getHeaderCount() 
    { 
        return isGridView() ? 0 : getListView().getHeaderViewsCount();
    }
    
    /**
     * Single click target for list and grid rows alike; pos is the position reported by the view.
     */
    public abstract void onItemClick(AbsListView list, View view, int pos, long id);

	/**
	 * Final so that subclasses handle list taps only through onItemClick, keeping list and grid
	 * behaviour the same.
	 */
	@Override
	public final void onListItemClick(ListView listview, View view, int pos, long id)
	{
	    super.onListItemClick(listview, view, pos, id);
	    
	    onItemClick(listview, view, pos, id);
	}
	
	/**
	 * Returns false, so list mode is the default; a subclass that overrides this should return the
	 * same value for the fragment's whole life, because it picks the layout and which field holds
	 * the adapter.
	 */
	protected boolean isGridView()
	{
	    return false;
	}
	
	/**
	 * In grid mode the adapter goes to the grid and is remembered in mGridAdapter for
	 * getListAdapter and for re-attachment after re-inflation; otherwise the list base handles it.
	 */
	public void setListAdapter(ListAdapter adapter)
	{
	    if (isGridView())
	    {
	        mGridAdapter = adapter;
	        getGridView().setAdapter(adapter);
	    }
	    else
	    {
	        super.setListAdapter(adapter);
	    }
	}
	
	@Override
	public ListAdapter getListAdapter()
	{
	    return isGridView() ? mGridAdapter : super.getListAdapter();
	}
	
	/**
	 * Gives callers one view type for either mode, for example for scroll or filter settings.
	 */
	public final AbsListView getAbsListView()
	{
        return isGridView() ? getGridView() : getListView();
	}
	
	public final GridView getGridView()
	{
	    return mGridView;
	}
	
	/**
	 * Saves the scroll position and cancels a pending song lookup, passing true so the background
	 * thread may be interrupted; onPostExecute then skips the handler because the task is
	 * cancelled.
	 */
	@Override
	public void onPause()
	{
	    super.onPause();
	    
	    mListPosition = getListView().getFirstVisiblePosition();
	    
	    if (mTaskLoadSongInfo != null)
        {
            mTaskLoadSongInfo.cancel(true);
        }
	}
	
	/**
	 * Scrolls back to the row saved in onPause; the null check covers a missing list view.
	 */
	@Override
	public void onResume()
	{
	    super.onResume();
	    
	    final ListView list = getListView();
        if (list != null)
        {
            list.setSelection(mListPosition);
        }
	}
	
	/**
	 * Expects one of the COLUMN_ constants; other values get an empty menu from getTwMenuItems.
	 */
	protected void setListIdColumn(int col)
	{
	    mCol = col;
	}
	
	protected void setPlaylistId(int id)
	{
	    mPlaylistId = id;
	}
	
	protected int getPlaylistId()
	{
	    return mPlaylistId;
	}
	
	/**
	 * Does nothing here; menuStartPlaying calls it with the selected song id when rows are songs,
	 * so subclasses override it to start playback there.
	 */
	protected void startPlayingAt(int song_id)
	{
	    // no-op in base implementation
	}
	
    /**
     * Defers goBack to a later turn of the handler's queue; the isAdded check skips it if the
     * fragment was detached before the runnable runs.
     */
    protected final void goBackEmpty()
    {
        mHandler.post(new Runnable()
        {
            public void run() 
            {
                if (isAdded())
                {
                    goBack();
                }
            }
        });
    }
    
    protected boolean isShuffleElementDisplayed()
    {
        return true;
    }
	
	/**
	 * Builds the popup for the current column kind and selected row, in display order. Artist rows
	 * get: play next, play at end, add to playlist, edit tags, delete. Album and song rows get the
	 * same, but with remove in place of add to playlist when mPlaylistId is above zero, and song
	 * rows add the ringtone item in non-pro builds. Playlist rows get shuffle and both queue items
	 * only if the playlist has songs, plus rename and delete unless it is the recently added list.
	 * Play-queue rows and unknown kinds get an empty list.
	 */
	@Override
	public ArrayList<PopupMenuItem> getTwMenuItems()
	{
		ArrayList<PopupMenuItem> menuItems = new ArrayList<PopupMenuItem>();
		switch (mCol)
		{
		case COLUMN_ARTIST_ID: // artist
		{
		    menuItems.add(new PopupMenuItem(MENU_ADD_NEXT_IN_QUEUE, R.string.add_next_to_queue));
            menuItems.add(new PopupMenuItem(MENU_ADD_TO_END_OF_QUEUE, R.string.add_to_end_of_queue));
			menuItems.add(new PopupMenuItem(MENU_ADD_PLAYLIST, R.string.add_to_playlist));
			menuItems.add(new PopupMenuItem(MENU_EDIT_DETAILS, R.string.edit_tags));
			menuItems.add(new PopupMenuItem(MENU_DELETE_FROM_LIBRARY, R.string.delete));
			break;
		}
		case COLUMN_ALBUM_ID: // album
		{
            menuItems.add(new PopupMenuItem(MENU_ADD_NEXT_IN_QUEUE, R.string.add_next_to_queue));
            menuItems.add(new PopupMenuItem(MENU_ADD_TO_END_OF_QUEUE, R.string.add_to_end_of_queue));
			
			// inside a playlist offer removal from it instead of adding to one
			if (mPlaylistId > 0)
			{
				menuItems.add(new PopupMenuItem(MENU_DELETE_SONG_FROM_PLAYLIST, R.string.remove));
			}
			else
			{
				menuItems.add(new PopupMenuItem(MENU_ADD_PLAYLIST, R.string.add_to_playlist));
			}
			menuItems.add(new PopupMenuItem(MENU_EDIT_DETAILS, R.string.edit_tags));
			menuItems.add(new PopupMenuItem(MENU_DELETE_FROM_LIBRARY, R.string.delete));
			break;
		}
		case COLUMN_SONG_ID: // song
		{
			menuItems.add(new PopupMenuItem(MENU_ADD_NEXT_IN_QUEUE, R.string.add_next_to_queue));
			menuItems.add(new PopupMenuItem(MENU_ADD_TO_END_OF_QUEUE, R.string.add_to_end_of_queue));
			if (mPlaylistId > 0)
			{
				menuItems.add(new PopupMenuItem(MENU_DELETE_SONG_FROM_PLAYLIST, R.string.remove));
			}
			else
			{
				menuItems.add(new PopupMenuItem(MENU_ADD_PLAYLIST, R.string.add_to_playlist));
			}
			menuItems.add(new PopupMenuItem(MENU_EDIT_DETAILS, R.string.edit_tags));
			menuItems.add(new PopupMenuItem(MENU_DELETE_FROM_LIBRARY, R.string.delete));
			// Shown only when the app configuration reports a non-pro build.
			if (!getFragmentActivity().getAppConfig().isBuildForPro())
			{
			    menuItems.add(new PopupMenuItem(MENU_GET_RINGTONE, R.string.get_this_ringtone));
			}
			break;
		}
		case COLUMN_PLAYLIST_ID: // playlist
		{
		    // Runs a media store query every time the menu is built; an empty playlist gets no
		    // play or queue items.
		    if (hasSongsInPlaylist(mSelectedItem.getId()))
		    {
		        menuItems.add(new PopupMenuItem(MENU_SHUFFLE_PLAYLIST, R.string.shuffle_all_songs));
		        menuItems.add(new PopupMenuItem(MENU_ADD_NEXT_IN_QUEUE, R.string.add_next_to_queue));
	            menuItems.add(new PopupMenuItem(MENU_ADD_TO_END_OF_QUEUE, R.string.add_to_end_of_queue));
		    }
		    
		    // -542546 identifies the "recently added" pseudo playlist
			if (mSelectedItem.getId() != -542546)
			{
				menuItems.add(new PopupMenuItem(MENU_RENAME_PLAYLIST, R.string.rename));
				menuItems.add(new PopupMenuItem(MENU_DELETE_PLAYLIST, R.string.delete));
			}
			break;
		}
		}
		
		return menuItems;
	}
	
	/**
	 * Used to position the fast-scroll "thumb" in a view that displays it to the upper-right corner below the ActionBar.
	 * 
	 * @param fastScroll view that must be repositioned; its layout params will be cast to {@link RelativeLayout.LayoutParams}.
	 * @param top top margin in pixels; ignored if negative
	 */
	protected static void setupFastScrollMargin(View fastScroll, int top)
	{
	    // Passing -1 as bottom leaves the bottom margin unchanged.
	    setupFastScrollMargin(fastScroll, top, -1);
	}
	
	/**
	 * A negative top or bottom leaves that margin as it is; bottom is converted with
	 * AndroidUtils.getScaledPixels against the view's context, whereas top is applied as given.
	 * The layout params must be RelativeLayout ones, or the cast throws.
	 */
	protected static void setupFastScrollMargin(View fastScroll, int top, int bottom)
	{
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)fastScroll.getLayoutParams();
        if (bottom >= 0)
        {
            lp.bottomMargin = AndroidUtils.getScaledPixels(fastScroll.getContext(), bottom);
        }
        if (top >= 0)
        {
            lp.topMargin = top;
        }
        // Setting the params back is what makes the view lay out again with the new margins.
        fastScroll.setLayoutParams(lp);
	}
	
	/**
	 * Reports whether a playlist has at least one song by opening its song cursor and trying to
	 * move to the first row. The recently added id is read from the recently added cursor rather
	 * than as a real playlist. A null cursor counts as empty, and the cursor is closed in the
	 * finally block even when true is returned early.
	 */
	private boolean hasSongsInPlaylist(int playlistId)
	{
	    Cursor cursor = null;
	    if (playlistId != -542546)
	    {
	        cursor = MediaCursorFetcher.getSongs(getActivity().getApplicationContext(), -1, -1, 
	                                             playlistId, null);
	    }
	    else
	    {
	        cursor = MediaCursorFetcher.getRecentlyAdded(getActivity().getApplicationContext(), null);
	    }
	    
	    if (cursor != null)
	    {
	        try
	        {
	            if (cursor.moveToNext())
	            {
	                return true;
	            }
	        }
	        finally
	        {
	            cursor.close();
	        }
	    }
	    
	    return false;
	}
	
	/**
	 * Handles the shuffle-all action bar item itself and returns true for it; any other item goes
	 * to the base class, whose answer is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		final int itemId = item.getItemId();
		if 		(itemId == R.id.menu_shuffle_all)
		{
			getFragmentActivity().getMediaPlayerHelper().showAllAudioRandom(false, true);
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Second step of removing items from storage, reached from the confirmation answer in
	 * onFragmentResult. The id goes into the artist, album or song slot according to mCol, for
	 * example album rows with id 42 give (0, 42, 0). Playlist and play-queue rows leave all three
	 * at zero and return without action, as do ids of zero or below. The removal dialog's answer
	 * comes back as REQUEST_REMOVE_SONGS, and on success the data is reloaded.
	 */
	protected void delete(int id)
	{
		Log.d("ContextListActivity::delete: [col=" + mCol + "] id=" + id);
		
		// No removal dialog is shown unless the fragment is resumed, and the request is dropped.
		if (!isResumed())
		{
			Log.d("ContextListActivity::delete: [col=" + mCol + "] not in resumed");
			return;
		}
		
		int artist_id = 0;
		int album_id = 0;
		int song_id = 0;
		
		if (mCol == COLUMN_ARTIST_ID) 
		{
			artist_id = id;
		} 
		else if (mCol == COLUMN_ALBUM_ID) 
		{
			album_id = id;
		}
		else if (mCol == COLUMN_SONG_ID)
		{
			song_id = id;
		}
		
		if (artist_id <= 0 && album_id <= 0 && song_id <= 0)
		{
			Log.d("ContextListActivity::delete: [col=" + mCol + "] nothing to delete");
			return;
		}
		
		Log.d("ContextListActivity::delete: [col=" + mCol + "] will remove: artist=" + artist_id + " album=" + album_id + " song=" + song_id);
			
		final DialogRemoveSongsFromStorage worker = new DialogRemoveSongsFromStorage();
		worker.setArguments(artist_id, album_id, song_id);
		
		getScreenNavigator().showForResult(worker, this, REQUEST_REMOVE_SONGS);
	}

	/**
	 * Callers pass 0 for the id kinds that do not apply, for example (0, 0, playlistId, true) to
	 * shuffle a playlist.
	 */
	protected void startPlayingMusic(int artist, int album, int playlist, boolean fShuffleIfFromArtist)
	{
	    getFragmentActivity().getMediaPlayerHelper().startPlayingMusic(artist, album, playlist, fShuffleIfFromArtist, null, -1, 0);
	}
	
    protected void startPlayingMusic(int[] ids, int pos, boolean shuffle)
    {
        getFragmentActivity().getMediaPlayerHelper().startPlayingMusic(ids, pos, shuffle);
    }
	
	/**
	 * Records the tapped row with no playlist entry id (-1) and opens the menu only for ids of
	 * zero or above, or for the recently added id on a playlist screen. For songs inside a
	 * playlist it also reads the row's "row_id" column from the adapter's cursor at that position,
	 * so position must index the adapter. If that read fails the entry id stays -1, and
	 * menuDeleteSongFromPlaylist, which needs a value above zero, then does nothing.
	 */
	protected void showContextMenu(View view, int listItemId, int position)
	{
	    mSelectedItem.update(listItemId, -1);
        if (mSelectedItem.getId() >= 0 
            || (mCol == COLUMN_PLAYLIST_ID && mSelectedItem.getId() == -542546))
        {
            if (mCol == COLUMN_SONG_ID && mPlaylistId > 0)
            {
                try
                {
                    final Cursor cursor = (Cursor)getListAdapter().getItem(position);
                    final int playlistItemId = cursor.getInt(cursor.getColumnIndexOrThrow("row_id"));
                    mSelectedItem.update(listItemId, playlistItemId);
                }
                catch (Exception e)
                {
                    Log.e("ContextListActivity: Failed to read playlist item id", e);
                }
            }
            showContextMenuForView(this, view);
        }
	}
	
	/**
	 * Sends each menu id to its handler; ids without a case, including any a subclass adds, are
	 * ignored here.
	 */
	public void onTwMenuItemClicked(int itemId)
	{
	    switch (itemId)
	    {
	    case MENU_ADD_PLAYLIST:
            menuAddToPlaylist();
            break;
        case MENU_START_PLAYING:
            menuStartPlaying();
            break;
        case MENU_DELETE_PLAYLIST:
            menuDeletePlaylist();
            break;
        case MENU_DELETE_SONG_FROM_PLAYLIST:
            menuDeleteSongFromPlaylist();
            break;
        case MENU_DELETE_FROM_LIBRARY:
            menuDeleteFromLibrary();
            break;
        case MENU_SET_AS_RINGTONE:
            menuSetAsRingtone();
            break;
        case MENU_RENAME_PLAYLIST:
            menuRenamePlaylist();
            break;
        case MENU_EDIT_DETAILS:
            menuEditDetails();
            break;
        case MENU_SHUFFLE_PLAYLIST:
            shufflePlaylist();
            break;
        case MENU_SET_ART_AS:
        {
            // Shown without requesting a result, so nothing comes back to onFragmentResult.
            DialogExportAndAttachAlbumArt dialogExport = new DialogExportAndAttachAlbumArt();
            dialogExport.setArguments(mSelectedItem.getId());
            getFragmentActivity().getScreenNavigator().show(dialogExport);
            break;
        }
        case MENU_FIND_LYRICS:
            findLyrics();
            break;
        case MENU_ADD_NEXT_IN_QUEUE:
            // Both queue items share one handler, which picks the insert position from the menu
            // id.
            menuAddToQueue(MENU_ADD_NEXT_IN_QUEUE);
            break;
        case MENU_ADD_TO_END_OF_QUEUE:
            menuAddToQueue(MENU_ADD_TO_END_OF_QUEUE);
            break;
        case MENU_GET_RINGTONE:
            menuGetRingtone();
            break;
	    }
	}
	
	/**
	 * The selected id travels in the dialog arguments and returns with the chosen playlist in the
	 * REQUEST_PLAYLIST_TO_ADD result, where addSelectedToPlaylist does the work.
	 */
	private void menuAddToPlaylist()
	{
        final Bundle data = new Bundle();
        data.putInt(KEY_DIALOG_ITEM_ID, mSelectedItem.getId());
        
        final DialogSelectPlaylist dialog = new DialogSelectPlaylist();
        dialog.setArguments(data, true);
        getScreenNavigator().showForResult(dialog, this, REQUEST_PLAYLIST_TO_ADD);
	}
	
    /**
     * No starting name is passed; the dialog's result carries the playlist id and the new name
     * back to onFragmentResult.
     */
    private void menuRenamePlaylist()
    {
        final int id = mSelectedItem.getId();
        final DialogNewPlaylistName dialog = new DialogNewPlaylistName();
        dialog.setArguments(null, id);
        getScreenNavigator().showForResult(dialog, this, REQUEST_NEW_PLAYLIST_NAME);
    }
	
	/**
	 * Only asks for confirmation; the playlist is removed in onFragmentResult after a positive
	 * answer, using the id carried in the returned bundle.
	 */
	private void menuDeletePlaylist()
	{
        final Bundle data = new Bundle();
        data.putInt(KEY_DIALOG_ITEM_ID, mSelectedItem.getId());
        
        final DialogConfirmation dialog = new DialogConfirmation();
        dialog.setArgumentsForYesNo(data, R.string.delete_playlist_confirmation, 0, true);
        getScreenNavigator().showForResult(dialog, this, REQUEST_CONFIRM_DELETE_PLAYLIST);
	}
	
    /**
     * Song rows go to startPlayingAt; album or artist rows fill the matching id, leave the others
     * at 0, and start playback with artist shuffling enabled.
     */
    private void menuStartPlaying()
    {
        if (mCol == COLUMN_SONG_ID)
        {
            startPlayingAt(mSelectedItem.getId()); // only songs have an abs position in the list
        }
        else
        {
            int artistId = 0;
            int albumId = 0;
            int playlistId = 0;
            
            if (mCol == COLUMN_ALBUM_ID)
            {
                albumId = mSelectedItem.getId();
            }
            else if (mCol == COLUMN_ARTIST_ID)
            {
                artistId = mSelectedItem.getId(); 
            }
            
            startPlayingMusic(artistId, albumId, playlistId, true);
        }
    }
    
    /**
     * Places the selected id in the slot for the current column kind and leaves the others at 0,
     * then picks position 0 for play next and 1 for play at end. Example: album 42, play at end
     * gives addToQueue(0, 42, 0, 0, 1). The argument order here is song, album, artist, playlist,
     * which differs from the order of startPlayingMusic.
     */
    private void menuAddToQueue(int menuId)
    {
        int songId = 0;
        int artistId = 0;
        int albumId = 0;
        int playlistId = 0;
        
        switch (mCol)
        {
        case COLUMN_SONG_ID:
            songId = mSelectedItem.getId();
            break;
        case COLUMN_ALBUM_ID:
            albumId = mSelectedItem.getId();
            break;
        case COLUMN_ARTIST_ID:
            artistId = mSelectedItem.getId();
            break;
        case COLUMN_PLAYLIST_ID:
            playlistId = mSelectedItem.getId();
            break;
        }
        
        // Only the play-next id changes the default; any other id keeps position 1.
        int position = 1;
        switch (menuId)
        {
        case MENU_ADD_NEXT_IN_QUEUE:
            position = 0;
        }

        getFragmentActivity().getMediaPlayerHelper().addToQueue(songId, albumId, artistId, playlistId, position);
    }
	
    /**
     * Checks again that the playlist still has songs before starting it shuffled, since the menu
     * may have been built earlier.
     */
    private void shufflePlaylist()
    {
        if (mCol == COLUMN_PLAYLIST_ID && hasSongsInPlaylist(mSelectedItem.getId()))
        {
            startPlayingMusic(0, 0, mSelectedItem.getId(), true);
        }
    }
	
	/**
	 * Works only for song and play-queue rows: the song is loaded in the background, then a search
	 * screen opens with its artist and title; if the lookup yields no song, nothing opens.
	 */
	private void findLyrics()
    {
        if (mCol == COLUMN_SONG_ID || mCol == COLUMN_PLAYQUEUE_ID)
        {
            SongLoadedHandler songLoadedHandler = new SongLoadedHandler()
            {
                public void onSongLoaded(Song song)
                {
                    if (song != null)
                    {
                        final SongSearchResultsActivity result = new SongSearchResultsActivity();
                        result.setArguments(song.artist, song.title);
                        getScreenNavigator().show(result);
                    }
                }
            };
            startLoadingSongInfo(songLoadedHandler, mSelectedItem.getId());
        }
    }

    /**
     * Needs the playlist entry id captured by showContextMenu, and removal uses that entry id
     * rather than the song id. A toast appears only when something was removed, the outcome is
     * logged either way, and the data is reloaded in both cases.
     */
    private void menuDeleteSongFromPlaylist()
	{
	    if (mSelectedItem.getPlaylistItemId() > 0)
        {
            String message = "no songs were deleted [";
            final int count = MediaStoreUtils.removeItemsFromPlaylistByItemIds(getActivity().getApplicationContext(), 
                                               new int[]{mSelectedItem.getPlaylistItemId()}, mPlaylistId);
            
            if (count > 0)
            {
                message = getResources().getQuantityString(R.plurals.N_tracks_deleted_from_playlist, 
                                count, Integer.valueOf(count));
                
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // When nothing was removed, the log line reads, for example, "no songs were
                // deleted [0]".
                message += count + "]";
            }
            
            Log.i(message);
            
            reloadData();
        }
	}

	/**
	 * Two-step removal: after confirmation, onFragmentResult calls delete with the id from the
	 * dialog result, and delete opens the removal dialog itself.
	 */
	private void menuDeleteFromLibrary()
	{
	    DialogConfirmRemoveSongsFromStorage dialog = new DialogConfirmRemoveSongsFromStorage();
	    dialog.setArgumentsForId(mSelectedItem.getId());
	    getScreenNavigator().showForResult(dialog, this, REQUEST_CONFIRM_REMOVE_SONGS);
	}
	
	/**
	 * A null title from setRingtone means the ringtone was not set; either way a short toast
	 * reports the outcome.
	 */
	private void menuSetAsRingtone()
	{
		String title = MediaStoreUtils.setRingtone(getActivity().getApplicationContext(), mSelectedItem.getId());
		String message;
		if (title != null)
		{
			message = getString(R.string.ringtone_set, title);
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
		else
		{
			message = getString(R.string.ringtone_failed);
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Loads the selected song in the background, then starts a tone search with it and logs an
	 * analytics event under this screen's name.
	 */
	private void menuGetRingtone()
	{
	    final SongLoadedHandler songLoadedHandler = new SongLoadedHandler()
        {
            public void onSongLoaded(Song song)
            {
                TonesHubHelper.launchToneSearch(getActivity(), TonesHubHelper.TonesHubCampaign.LIBRARY_MENU, song);
                getAnalytics().logEvent(getAnalyticsScreenName(), "Get Ringtone", null, 0L);
            }
        };
        startLoadingSongInfo(songLoadedHandler, mSelectedItem.getId());
	}
	
	/**
	 * Opens the tag editor screen that matches the column kind; play-queue rows are treated as
	 * songs, and playlist rows do nothing.
	 */
	private void menuEditDetails()
	{
		switch (mCol)
		{
		case COLUMN_ARTIST_ID:
		{
			int artistId = mSelectedItem.getId();
			ArtistActivity frag = new ArtistActivity();
			frag.setArguments(artistId);
			getScreenNavigator().show(frag);
			break;
		}
		case COLUMN_ALBUM_ID:
		{
			int albumId = mSelectedItem.getId();
			AlbumActivity frag = new AlbumActivity();
			frag.setArguments(albumId);
			getScreenNavigator().show(frag);
			break;
		}
		case COLUMN_SONG_ID:
        case COLUMN_PLAYQUEUE_ID:
		{
            final int songId = mSelectedItem.getId();
            final SongActivity frag = new SongActivity();
            frag.setArguments(songId);
            getScreenNavigator().show(frag);
            break;
		}
		}
	}
	
	/**
	 * Add songs (or songs form given album or artist) to a playlist.
	 */
	private void addSelectedToPlaylist(int id, int playlistId)
	{
	    Log.d("ContextListActivity::addSelectedToPlaylist: [col=" + mCol + "] id=" + id + " pl.id=" + playlistId);
		int [] list = null;
		Cursor songs = null;
		try
		{
			if (mCol == COLUMN_ALBUM_ID)
			{
				songs = MediaCursorFetcher.getSongIDs(getApplicationContext(), id, 0, 0, null, false);
				list = SQLUtils.getAllIds(songs);
			}
			else if (mCol == COLUMN_ARTIST_ID)
			{
				songs = MediaCursorFetcher.getSongIDs(getApplicationContext(), 0, id, 0, null, false);
				list = SQLUtils.getAllIds(songs);
			}
			else if (mCol == COLUMN_SONG_ID)
			{
				list = new int[1];
				list[0] = id;
			}
		}
		finally
		{
			// Closes the query cursor even if reading the ids throws.
			if (songs != null)
			{
				songs.close();
			}
		}
		
		if (list != null && list.length > 0)
		{
			MediaStoreUtils.addSongsToPlaylist(getApplicationContext(), list, playlistId);
			
			final String message = getResources().getQuantityString(R.plurals.N_tracks_added_playlist, 
			                            list.length, Integer.valueOf(list.length));
			
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Pair of ids for the row under the context menu: the row's own id, and for songs in a
     * playlist the playlist entry id; both are INVALID_ID (-1) until set.
     */
    public static final class SelectedItem
    {
        public static final int INVALID_ID = -1;
        
        private int mId;
        private int mPlaylistItemId;
        
        public SelectedItem()
        {
            update(INVALID_ID, INVALID_ID);
        }
        
        public int getId()
        {
            return mId;
        }
        
        public int getPlaylistItemId()
        {
            return mPlaylistItemId;
        }
        
        public void update(int id, int playlistItemId)
        {
            mId = id;
            mPlaylistItemId = playlistItemId;
        }
    };

    /**
     * Routes each dialog answer by request code; any code other than RESULT_OK is only logged, so
     * a declined dialog never changes data.
     */
    public void onFragmentResult(int req, int code, Bundle data)
    {
        Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] req=" + req + " code=" + code);

        if (req == REQUEST_REMOVE_SONGS)
        {
            if (code != Activity.RESULT_OK)
            {
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] no song removed");
            }
            else
            {
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] reload after song removal");
                reloadData();
            }
        }
        else if (req == REQUEST_CONFIRM_DELETE_PLAYLIST)
        {
            if (code != Activity.RESULT_OK)
            {
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] del.pl - declined");
            }
            else if (data == null)
            {
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] del.pl - no result data");
            }
            else
            {
                // Bundle.getInt gives 0 if the key is missing from the returned bundle.
                int id = data.getInt(KEY_DIALOG_ITEM_ID);
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] del.pl - will delete plId=" + id);
                final int ret = MediaStoreUtils.removePlaylist(getApplicationContext(), id);
                String message = getResources().getQuantityString(R.plurals.N_playlists_deleted, ret);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                
                // The playlist set changed, so the shared library cache is asked to refresh before
                // this screen reloads.
                getFragmentActivity().getDataCache().getLibraryDataManager().startUpdate();
                reloadData();
            }
        }
        else if (req == REQUEST_CONFIRM_REMOVE_SONGS)
        {
            if (code != Activity.RESULT_OK)
            {
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] rm.songs.confirm - declined");
            }
            else 
            {
                // The confirmation only returns the id; delete then performs the second, removing
                // step.
                int id = DialogConfirmRemoveSongsFromStorage.getResultId(data);
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] rm.songs.confirm - will delete Id=" + id);
                delete(id);
            }
        }
        else if (req == REQUEST_PLAYLIST_TO_ADD)
        {
            if (code != Activity.RESULT_OK)
            {
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] addto - declined");
            }
            else if (data == null)
            {
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] addto - no result data");
            }
            else
            {
                final int id = data.getInt(KEY_DIALOG_ITEM_ID);
                int plId = DialogSelectPlaylist.getResultId(data);
                final String name = DialogSelectPlaylist.getResultName(data);
                // A negative playlist id means a new playlist is wanted under the returned name; a
                // blank name aborts. Otherwise the playlist is created, the library cache
                // refreshed, and its new id used, for example -1 with "Road" becomes the id
                // createPlaylist returns.
                if (plId < 0)
                {
                    if (TextUtils.isEmpty(name))
                    {
                        Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] addto - no name for new playlist");
                        return;
                    }
                    
                    Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] addto - will create pl[" + name + "]");
                    plId = MediaStoreUtils.createPlaylist(getApplicationContext(), name);
                    getFragmentActivity().getDataCache().getLibraryDataManager().startUpdate();
                }
                
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] addto - will add " + id + 
                            " to plId=" + plId + " name[" + name + "]");
                
                addSelectedToPlaylist(id, plId);
            }
        }
        else if (req == REQUEST_NEW_PLAYLIST_NAME)
        {
            if (code != Activity.RESULT_OK)
            {
                Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] renpl - declined");
            }
            else
            {
                final int id = DialogNewPlaylistName.getResultId(data);
                final String name = DialogNewPlaylistName.getResultText(data);
                
                // An empty name leaves the playlist unchanged and skips the reload.
                if (TextUtils.isEmpty(name))
                {
                    Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] renpl - name lost");
                }
                else
                {

                    Log.d("ContextListActivity::onFragmentResult: [col=" + mCol + "] renpl - will rename plId=" + id + " to name[" + name + "]");
                    MediaStoreUtils.renamePlaylist(getContext(), name, id);
                    reloadData();
                }
            }
        }
    }
    
    /**
     * Get the Song info summary from the DB. 
     */
    private static class TaskLoadSongInfo extends AsyncTaskCompat<Void, Void, TaskResult<Song>>
    {
        private Context mContext;
        private SongLoadedHandler mSongLoadedHandler;
        private int mSongId;
        
        public TaskLoadSongInfo(Context appContext, SongLoadedHandler songLoadedHandler, int songId)
        {
            mContext = appContext;
            mSongLoadedHandler = songLoadedHandler;
            mSongId = songId;
        }

        @Override
        protected TaskResult<Song> doInBackground(Void... params)
        {
            Song info = null;
            try
            {
                Song song = new Song(mContext, mSongId);
                if (!song.isEmpty())
                {
                    info = song;
                }
            }
            catch (Exception exception)
            {
                Log.e("ContextListActivity::TaskLoadSongInfo::doInBackground: failed", exception);
                
                return new TaskResult<Song>(exception);
            }
            
            return new TaskResult<Song>(info);
        }

        @Override
        protected void onPostExecute(TaskResult<Song> result)
        {
            // Skips the handler after cancellation, whether from onPause or from a newer lookup
            // replacing this one.
            if (!isCancelled() && mSongLoadedHandler != null)
            {
                mSongLoadedHandler.onSongLoaded(result.mData);
            }
        }
    }
    
    private interface SongLoadedHandler
    {
        void onSongLoaded(Song song);
    }
    
    /**
     * cancel(false) lets a running background step finish, but onPostExecute still skips the
     * handler because the task is marked cancelled.
     */
    private void stopLoadingSongInfo()
    {
        if (mTaskLoadSongInfo != null)
        {
            mTaskLoadSongInfo.cancel(false);
            mTaskLoadSongInfo = null;
        }
    }
    
    /**
     * Cancels any earlier lookup first, so only the newest handler can receive a song.
     */
    private void startLoadingSongInfo(SongLoadedHandler songLoadedHandler, int songId)
    {
        Log.d("ContextListActivity::startLoadingSongInfo:");
        
        stopLoadingSongInfo();
        
        mTaskLoadSongInfo = new TaskLoadSongInfo(getApplicationContext(), songLoadedHandler, songId);
        mTaskLoadSongInfo.execute();
    }
    
    /**
     * Subclasses requery their rows here; it is called after removals, playlist deletion, playlist
     * entry removal and renames.
     */
    protected abstract void reloadData();
}
