/*
 * Tab screen that lists the edit history for one artist, album or song. onCreate takes the tab
 * controller's extras, updateList(Bundle) picks the entity type and id from the parcel it finds,
 * and updateList(int, int) loads the matching history rows and hands an adapter to setListAdapter,
 * which toggles the empty message. Missing or unusable input sends the tab controller back a level
 * instead of showing an empty list.
 */
package com.pelvazo.lyricplayer.android.tageditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.TWUncaughtExceptionHandler;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTabsActivity;
import com.pelvazo.lyricplayer.android.preferences.PreferenceTools;
import com.pelvazo.lyricplayer.android.tageditor.adapter.HistoryAlbumAdapter;
import com.pelvazo.lyricplayer.android.tageditor.adapter.HistoryArtistAdapter;
import com.pelvazo.lyricplayer.android.tageditor.adapter.HistorySongAdapter;
import com.pelvazo.lyricplayer.android.tageditor.common.HistoryAlbumInfo;
import com.pelvazo.lyricplayer.android.tageditor.common.HistoryArtistInfo;
import com.pelvazo.lyricplayer.android.tageditor.common.HistoryDBManager;
import com.pelvazo.lyricplayer.android.tageditor.common.HistorySongInfo;

import java.util.ArrayList;

public final class HistorySummaryActivity extends SmpTabbedActivity {
    
    /**
     * Entity kinds that select which history query and adapter are used; ENTITY_UNKNOWN means
     * nothing usable was found.
     */
    public static final int ENTITY_UNKNOWN  = 0;
    public static final int ENTITY_ARTIST   = 1;
    public static final int ENTITY_ALBUM    = 2;
    public static final int ENTITY_SONG     = 3;
    
    /**
     * Prefix for the parcel keys read from the bundle.
     */
    private static final String PACKAGE_NAME = HistorySummaryActivity.class.getPackage().getName();

    private ListView mList = null;
    private TextView mEmptyText = null;
    /**
     * Created when the activity is built on the main thread, so runnables posted to it run on the
     * UI thread.
     */
    private final Handler mHandler = new Handler();
        
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);
        
        // Set the exception handler
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof TWUncaughtExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new TWUncaughtExceptionHandler(getApplicationContext(), 
                    Thread.getDefaultUncaughtExceptionHandler(), MemoryLeaksManager.getInstance(),
                    new PreferenceTools(getApplicationContext()), AbsAppConfigSettings.getInstance()));
        }
        
        setContentView(R.layout.tag_editor_history_summary);
        
        mList = (ListView) findViewById(android.R.id.list);
        mEmptyText = (TextView) findViewById(android.R.id.empty);        
        // With no storage the empty message says no sdcard was found; otherwise it says there is
        // no editing history, and setListAdapter decides whether it is shown.
        if (!AndroidUtils.hasStorage(false)) {
            mEmptyText.setText(R.string.no_sdcard_found);
        } else {
            mEmptyText.setText(R.string.no_editing_history);
        }
        
        // These extras may be null, in which case updateList goes back instead of loading.
        Bundle bundle = ((ActivityController) this.getParent()).getExtras("tag_editor_history");
        updateList(bundle);
    }
    
    /**
     * Determines what kind of history info to display
     * If no input data we go back to the previous level
     * @param bundle
     */
    private void updateList(final Bundle bundle) {
        if (bundle == null) {
            ((ActivityController) this.getParent()).goBack();
        } else {// One of the info should be there, else there is a coding issue
            // The checks run artist, album, song, each overwriting the last, so the most specific
            // parcel wins. Example: a bundle with album id 7 and song id 12 yields ENTITY_SONG
            // with id 12.
            int entityType = ENTITY_UNKNOWN;
            int entityId = 0;
            ArtistInfo artistInfo = bundle.getParcelable(PACKAGE_NAME + ".artist_info");
            if (artistInfo != null) {
                entityType = ENTITY_ARTIST;
                entityId = artistInfo.getId();
            }
            final AlbumInfo albumInfo = bundle.getParcelable(PACKAGE_NAME + ".album_info");
            if (albumInfo != null) {
                entityType = ENTITY_ALBUM;
                entityId = albumInfo.getId();
            }
            final SongInfo songInfo = bundle.getParcelable(PACKAGE_NAME + ".song_info");
            if (songInfo != null) {
                entityType = ENTITY_SONG;
                entityId = songInfo.getId();
            }
            // An id of 0 counts as missing even when a parcel was found.
            if (entityType == ENTITY_UNKNOWN || entityId == 0) {
                ((ActivityController) this.getParent()).goBack();
            } else {
                updateList(entityType, entityId);
            }
        }
    }
    
    /**
     * Load list of histories (asynch)
     * @param entityType type of entity for filtering
     * @param entityId id of the entity to filter
     */
    private void updateList(final int entityType, final int entityId) {
        // The background thread only constructs HistoryDBManager; opening the database, querying
        // and building the adapter all run on the UI thread through mHandler.
        new Thread() {
            public void run() {
                final HistoryDBManager historyDBManager = new HistoryDBManager();
                mHandler.post(new Runnable() {
                    public void run() {
                        // Skips the work if the activity finished while the runnable was queued.
                        if (!isFinishing()) {
                            // When opening fails, setListAdapter is never called and the database
                            // is not closed.
                            if (historyDBManager.openDatabase(HistorySummaryActivity.this, true)) {
                                switch (entityType) {
                                    case ENTITY_ARTIST:
                                    {
                                        ArrayList<HistoryArtistInfo> artists = historyDBManager.getHistoryByArtist(entityId);
                                        // Null results become empty lists so an adapter still
                                        // exists and the empty message gets shown.
                                        if (artists == null) {
                                            artists = new ArrayList<HistoryArtistInfo>();
                                        }
                                        final ListAdapter adapter = new HistoryArtistAdapter(
                                                HistorySummaryActivity.this, R.layout.tag_editor_history_artist_listitem,
                                                artists);
                                        HistorySummaryActivity.this.setListAdapter(adapter);                                        
                                    }
                                    break;
                                    case ENTITY_ALBUM:
                                    {
                                        ArrayList<HistoryAlbumInfo> albums = historyDBManager.getHistoryByAlbum(entityId);
                                        if (albums == null) {
                                            albums = new ArrayList<HistoryAlbumInfo>();
                                        }
                                        final ListAdapter adapter = new HistoryAlbumAdapter(
                                                HistorySummaryActivity.this, R.layout.tag_editor_history_album_listitem,
                                                albums);
                                        HistorySummaryActivity.this.setListAdapter(adapter);                                        
                                    }
                                    break;
                                    case ENTITY_SONG:
                                        ArrayList<HistorySongInfo> songs = historyDBManager.getHistoryBySong(entityId);
                                        if (songs == null) {
                                            songs = new ArrayList<HistorySongInfo>();
                                        }
                                        final ListAdapter adapter = new HistorySongAdapter(
                                                HistorySummaryActivity.this, R.layout.tag_editor_history_song_listitem,
                                                songs);
                                        HistorySummaryActivity.this.setListAdapter(adapter);
                                    break;
                                }
                                // Closed only after a successful open, once the adapter has been
                                // set.
                                historyDBManager.closeDatabase();
                            }
                        }
                    }
                });
            }
        }.start();
    }
    
    /**
     * Set content of the list, otherwise let's print nothing found message
     * @param adapter
     */
    private void setListAdapter(final ListAdapter adapter) {
        mList.setAdapter(adapter);
        // Example: an adapter with 0 rows shows the empty text, while one with 3 rows hides it.
        mEmptyText.setVisibility((adapter == null || adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
    }
    
    /**
     * No tab-specific menu items are handled here.
     */
    @Override
    protected void onTabMenuItemSelected(long id) {
    }
    
    @Override
    protected void onGlobalMenuItemSelected(long id) {
        switch((int) id) {
        // This global menu id opens the preferences screen; every other id goes to the base
        // handling.
        case 10005:
            startActivity(new Intent(this, PreferenceTabsActivity.class));
            break;
        default:
            super.onGlobalMenuItemSelected(id);
            break;
        }
    }
}
