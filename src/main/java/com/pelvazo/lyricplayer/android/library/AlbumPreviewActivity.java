/*
 * Shows the albums passed in from the music library as a horizontal slider, together with a list
 * of that album's tracks that can be bought from the media store. Its state comes from a bundle
 * held by the parent tab controller: the album list, the selected album position and the artist.
 * Picking an album in the slider cancels any running search and starts a new one. The search
 * listener filters and sorts the result and stores it in mTracks, then invalidateList builds the
 * track list or shows the "no songs" view. Only one search is ever kept at a time, in mSearchTask.
 */
package com.pelvazo.lyricplayer.android.library;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.MemoryLeaksManager;
import com.pelvazo.common.Objects;
import com.pelvazo.common.model.AlbumInfo;
import com.pelvazo.common.model.SongInfo;
import com.pelvazo.common.store.model.TracksByNameComparator;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.common.tabs.TabChildBeforeMenuCreationHandler;
import com.pelvazo.common.view.AlbumSlideList;
import com.pelvazo.lyricplayer.android.AbsMainActivity;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.adapters.MediaStoreAlbumPreviewAdapter;
import com.pelvazo.lyricplayer.android.adapters.MediaStoreAlbumsAdapter;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsListActivity;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.common.store.MediaStoreHelper;
import com.pelvazo.lyricplayer.android.common.store.MediaStoreSearchAlbumsTask;
import com.pelvazo.lyricplayer.android.common.store.MediaStoreSearchTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Must be hosted inside a tab parent, because getParent() is cast to ActivityController,
 * SmpTabbedActivity and AbsMainActivity.
 */
public class AlbumPreviewActivity extends AbsListActivity implements ChildActivity, AlbumSlideList.onItemSelectedListener, TabChildBeforeMenuCreationHandler {
    public static final String KEY_ALBUMS = "albums";
    public static final String KEY_ALBUM_ID = "album_id";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_ARTIST_ID = "artist_id";
    /**
     * Same id as the popup item added in onBeforeMenuCreation and the case handled by the menu
     * listener.
     */
    private static final int MENU_ITEM_SHUFFLE_ALL_SONGS = 1;
    private ArrayList<AlbumInfo> mAlbums;
    private int mAlbumPosition = 0;
    private String mArtist;
    private int mArtistId = 0;
    /**
     * Menu id 1 asks the main activity to start playback for mArtistId. Any other id is ignored.
     */
    private final SmpTabbedActivity.ActivityMenuItemClickListener onMainMenuItemSelectedListener = new SmpTabbedActivity.ActivityMenuItemClickListener() {
        public void onMenuItemSelected(long id) {
            switch ((int) id) {
                case MENU_ITEM_SHUFFLE_ALL_SONGS:
                    ((AbsMainActivity) AlbumPreviewActivity.this.getParent()).startPlayingMusic(AlbumPreviewActivity.this.mArtistId, 0, 0, true, null, 0, 0);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * The "buy" button on the slider always acts on the album at mSelectedAlbum, not on the view
     * that was clicked.
     */
    private final View.OnClickListener mOnBuyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            MediaStoreHelper.showPurchaseActivity(AlbumPreviewActivity.this, (AlbumInfo) AlbumPreviewActivity.this.mAlbums.get(AlbumPreviewActivity.this.mSelectedAlbum));
        }
    };
    private final MediaStoreSearchTask.Listener<AlbumInfo> mSearchAlbumsListener = new MediaStoreSearchTask.Listener<AlbumInfo>() {
        // Clears mSearchTask first so that a later cancelSongsSearch does not touch a finished
        // task. Only the first album in the result is used. Its songs are copied into a list,
        // passed through filterExistingSongs, then sorted by name. A null or empty result, or an
        // album with no songs, leaves mTracks null, and invalidateList then shows "no songs".
        public void onSearchComplete(MediaStoreSearchTask<AlbumInfo> mediaStoreSearchTask, List<AlbumInfo> result) {
            AlbumPreviewActivity.this.mSearchTask = null;
            if (result == null || result.size() <= 0 || result.get(0).songs == null || result.get(0).songs.length <= 0) {
                AlbumPreviewActivity.this.mTracks = null;
            } else {
                List<SongInfo> songs = new ArrayList<>(result.get(0).songs.length);
                for (SongInfo info : result.get(0).songs) {
                    songs.add(info);
                }
                songs = MediaStoreHelper.filterExistingSongs(AlbumPreviewActivity.this, songs, 0);
                Collections.sort(songs, new TracksByNameComparator());
                AlbumPreviewActivity.this.mTracks = songs;
            }
            AlbumPreviewActivity.this.invalidateList();
        }
    };
    private MediaStoreSearchAlbumsTask mSearchTask = null;
    private List<SongInfo> mTracks;
    /**
     * A position in mAlbums, not an album id. It is updated by the slider and used by the buy and
     * list-click handlers.
     */
    private int mSelectedAlbum;

    protected String getCodeName() {
        return "35";
    }

    /**
     * The state bundle is taken from the extras passed to this tab first. If there are none, the
     * last state saved for the same key is used, so reopening the tab brings the same albums back.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MemoryLeaksManager.getInstance().monitorObject(this);
        setContentView(R.layout.album_preview);
        findViewById(R.id.no_songs).setVisibility(View.GONE);
        AlbumSlideList asl = (AlbumSlideList) findViewById(R.id.albums);
        asl.setVisibility(View.VISIBLE);
        asl.setSpeed(1500);
        Bundle b = ((ActivityController) getParent()).getExtras("lib_album_preview");
        if (b == null) {
            b = ((ActivityController) getParent()).getMostRecentState("lib_album_preview");
        }
        if (b != null) {
            resumeState(b);
        }
    }

    /**
     * Uses the same keys that resumeState reads, so a bundle saved here can be restored by the
     * fallback in onCreate.
     */
    public void onChildSaveInstanceState(Bundle b) {
        b.putInt("album_id", this.mAlbumPosition);
        b.putString("artist", this.mArtist);
        b.putInt("artist_id", this.mArtistId);
        b.putParcelableArrayList("albums", this.mAlbums);
    }

    public Object onChildRetainObject() {
        return null;
    }

    /**
     * With no albums, the slider is hidden and no search starts. mAlbumPosition is used as a list
     * position both for setCurrentItem and for get, so it must be in the range 0 to size-1. If no
     * artist was passed, the first album's artist is used.
     */
    private void resumeState(Bundle b) {
        if (b != null) {
            this.mAlbumPosition = b.getInt("album_id", 0);
            this.mArtist = b.getString("artist");
            this.mArtistId = b.getInt("artist_id", 0);
            this.mAlbums = (ArrayList) Objects.uncheckedCast(b.getParcelableArrayList("albums"));
            AlbumSlideList asl = (AlbumSlideList) findViewById(R.id.albums);
            if (this.mAlbums == null || this.mAlbums.size() < 1) {
                asl.setVisibility(View.GONE);
                return;
            }
            String str;
            if (TextUtils.isEmpty(this.mArtist) && !this.mAlbums.isEmpty()) {
                this.mArtist = this.mAlbums.get(0).artist;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(getResources().getQuantityString(R.plurals.N_albums, this.mAlbums.size(), new Object[]{Integer.valueOf(this.mAlbums.size())}));
            if (!TextUtils.isEmpty(this.mArtist)) {
                str = this.mArtist + ": " + sb;
            }
            asl.setSelectListener(this);
            MediaStoreAlbumsAdapter adapter = new MediaStoreAlbumsAdapter(this, this.mAlbums, 1);
            adapter.setOnBuyClickListener(this.mOnBuyClickListener);
            asl.setAdapter(adapter);
            asl.setCurrentItem(this.mAlbumPosition);
            this.mSelectedAlbum = this.mAlbumPosition;
            displayPurchasableSongs(this.mAlbums.get(this.mAlbumPosition).album_id);
        }
    }

    /**
     * Cancels a pending search so that its listener does not update this activity's views after it
     * is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        cancelSongsSearch();
    }

    /**
     * Shows the progress view here. invalidateList hides it again once the search completes.
     */
    private void displayPurchasableSongs(String album_id) {
        showProgress(true);
        searchSongs(album_id);
    }

    /**
     * Cancels the previous search first, so results for an album that is no longer selected never
     * replace the current ones.
     */
    private void searchSongs(String album_id) {
        cancelSongsSearch();
        MediaStoreSearchAlbumsTask.Params params = new MediaStoreSearchAlbumsTask.Params(this.mSearchAlbumsListener, album_id, 0);
        this.mSearchTask = new MediaStoreSearchAlbumsTask(this);
        this.mSearchTask.execute(new MediaStoreSearchTask.Params[]{params});
    }

    private void cancelSongsSearch() {
        if (this.mSearchTask != null) {
            this.mSearchTask.cancel();
            this.mSearchTask = null;
        }
    }

    /**
     * Always hides progress first. With no tracks, it shows "no songs" and leaves the list hidden.
     * Otherwise it builds a new adapter around mTracks and shows the list.
     */
    private void invalidateList() {
        showProgress(false);
        if (this.mTracks == null || this.mTracks.size() <= 0) {
            findViewById(R.id.no_songs).setVisibility(View.VISIBLE);
            return;
        }
        ListView lv = getListView();
        MediaStoreAlbumPreviewAdapter adapter = new MediaStoreAlbumPreviewAdapter(this, this.mTracks);
        adapter.setOnBuyClickListener(new MediaStoreAlbumPreviewAdapter.OnBuyClickListener() {
            public void onBuyClick(MediaStoreAlbumPreviewAdapter adapter, int position) {
                SongInfo songInfo = (SongInfo) adapter.getItem(position);
                MediaStoreHelper.showPurchaseActivity(AlbumPreviewActivity.this, songInfo);
            }
        });
        lv.setAdapter(adapter);
        lv.setVisibility(View.VISIBLE);
    }

    /**
     * Hides and clears the previous album's tracks before the new search, so stale rows can't be
     * clicked or bought while the search runs.
     */
    public void onItemSelected(View view, int position, Adapter adapter) {
        this.mSelectedAlbum = position;
        ListView lv = getListView();
        lv.setVisibility(View.GONE);
        findViewById(R.id.no_songs).setVisibility(View.GONE);
        lv.setAdapter(null);
        this.mTracks = null;
        displayPurchasableSongs(this.mAlbums.get(position).album_id);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the empty view keeps its space in the layout.
     */
    private void showProgress(boolean show) {
        findViewById(android.R.id.empty).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Clones the row's SongInfo so that setting the album art and artist from the selected album
     * does not change the object held by the adapter. If the clone fails, the error is logged and
     * no preview opens.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AlbumInfo album = this.mAlbums.get(this.mSelectedAlbum);
        SongInfo songInfo;
        try {
            songInfo = (SongInfo) ((SongInfo) l.getItemAtPosition(position)).clone();
        } catch (Exception e) {
            Log.e("Failed to clone song info", e);
            return;
        }
        songInfo.album_art_url = album.album_art_url;
        songInfo.artist = album.artist;
        MediaStoreHelper.showSongPreviewActivity(this, songInfo, "caller_mymusic");
    }

    /**
     * Replaces the parent's menu items with a single shuffle entry that is handled by
     * onMainMenuItemSelectedListener.
     */
    public void onBeforeMenuCreation() {
        ArrayList<PopupMenuItem> items = new ArrayList<>();
        items.add(new PopupMenuItem(MENU_ITEM_SHUFFLE_ALL_SONGS, R.string.shuffle_all_songs));
        ((SmpTabbedActivity) getParent()).setActivityMenuItems(items, this.onMainMenuItemSelectedListener);
    }
}
