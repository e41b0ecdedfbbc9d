/*
 * Shows a ranked list of top-50 songs for either the whole world or one location inside a tabbed
 * parent, and lets the user switch between those views from the parent's menu. Mode and location
 * come from the parent's extras or a saved location in onCreate; onResume then either rebuilds the
 * list from the parent's last saved state or starts a background Top50SongRetrieveTask. The task
 * reports back through refreshListData, which keeps only the result of the most recent task and
 * installs a Top50SongsListAdapter. Row clicks and the per-row menu come back through the
 * adapter's listener interface and open a preview, a lyrics search, a video search or radio
 * actions.
 */
package com.pelvazo.lyricplayer.android.listeners.top50;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.UserSession;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.discover.LocationInfo;
import com.pelvazo.common.discover.Top50Song;
import com.pelvazo.common.discover.Top50SongList;
import com.pelvazo.common.discover.Top50SongsRequest;
import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.preferences.PreferenceTools;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.common.tabs.TabChildBeforeMenuCreationHandler;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.analytics.AbsListActivity;
import com.pelvazo.lyricplayer.android.common.dialog.ErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.MessageDialog;
import com.pelvazo.lyricplayer.android.common.dialog.CommunicationsErrorDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.listeners.CountryListActivity;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;
import com.pelvazo.lyricplayer.android.video.MainVideoActivity;
import com.pelvazo.lyricplayer.android.views.ProgressZone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Top50ListActivity extends AbsListActivity implements ChildActivity,
        Top50SongsListAdapter.OnItemClickListener, TabChildBeforeMenuCreationHandler {

    private static final String ACTIVITY_TAG = "listeners_top50";

    // options for the menu items
    private static final int ID_TOP50_GLOBAL = 1;
    /**
     * Menu item IDs handed to the parent in onBeforeMenuCreation and matched again in
     * onMainMenuItemSelectedListener; they only need to be distinct from each other.
     */
    private static final int ID_TOP50_COUNTRY = 2;
    private static final int ID_TOP50_USER_COUNTRY = 3;

    /**
     * Bundle keys shared by the saved state, the extras read in onCreate and the static show
     * helpers, so the names must match on both sides.
     */
    private static final String KEY_CONTENTS = "list";
    private static final String KEY_MODE = "mode";
    private static final String KEY_PARAM = "param";
    private static final String KEY_LISTVIEW = "lv";

    private ProgressZone mListLoadIndicator;

    /**
     * The newest request in flight, or null; refreshListData compares each sender with it by
     * identity to drop stale results.
     */
    private Top50SongRetrieveTask mTask;
    /**
     * Non-null only after a non-empty result has been installed; onChildSaveInstanceState saves
     * nothing while it is null.
     */
    private List<Top50Song> mData;

    // 0 = world, 1 = country
    private int mMode;
    /**
     * Null means the world list; fillTitle and the task treat a null location that way whatever
     * the mode.
     */
    private LocationInfo mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listeners_list_scrollable);

        final View finder = findViewById(R.id.friend_finder);
        if (finder != null) {
            finder.setVisibility(View.GONE);
        }

        // Let's see if we have been created from already configured Extras
        // or from scratch
        Bundle extras = ((ActivityController) getParent()).getExtras(ACTIVITY_TAG);
        // No extras means a fresh start, so the country mode is used with the last saved location,
        // which may itself be null.
        if (extras == null) {
            mMode = 1;

            mLocation = PreferenceTools.readLastSavedLocationInfo(this, false);
        } else {
            mMode = extras.getInt(KEY_MODE);
            mLocation = extras.getParcelable(KEY_PARAM);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Try to restore the data from the list
        // If fail, then reload from scratch
        boolean restored = restoreState();
        // Runs on every resume, so a saved list is reused and a fetch happens only when no usable
        // saved list exists.
        if (!restored) {
            reloadList();
        }
        fillTitle();
    }

    // true is restored ok, false if corrupted state
    private boolean restoreState() {
        // Stays false when the saved bundle has no list, so the caller reloads even though mode
        // and location were restored.
        boolean ret = false;

        Bundle mostRecentState = ((ActivityController) getParent()).getMostRecentState(ACTIVITY_TAG);

        if (mostRecentState != null) {
            mMode = mostRecentState.getInt(KEY_MODE);
            mLocation = mostRecentState.getParcelable(KEY_PARAM);

            if (mostRecentState.containsKey(KEY_CONTENTS)) {
                try {
                    Top50Song arr[] = (Top50Song[]) mostRecentState.getParcelableArray(KEY_CONTENTS);
                    // A null sender matches only while mTask is null, so the restored list is
                    // applied only when no request is pending.
                    refreshListData(null, Arrays.asList(arr));

                    ret = true;
                } catch (ClassCastException e) {
                    // this shouldn't happen but could in case of
                    // changes in the application. Imagine an user who
                    // have this activity opened with lyrics data in
                    // dalvik cache, after upgrade to a new version of
                    // the application, it will fall in this state.
                    //
                    // We have to handle it gracefully.
                    ret = false;
                }
            }

            if (mostRecentState.containsKey(KEY_LISTVIEW)) {
                // Scroll position is restored even when the list itself could not be, so it may
                // apply to the list loaded later.
                getListView().onRestoreInstanceState(mostRecentState.getParcelable(KEY_LISTVIEW));
            }
        }
        return ret;

    }

    private void refreshListData(final Top50SongRetrieveTask sender, List<Top50Song> data) {
        // we have to check if we have to handle that data (if it is from the
        // last request)
        if (sender == mTask) {
            mTask = null;

            // Both a null result from onError and an empty list end here, clearing the adapter and
            // filling in the empty-view text.
            if (data != null && data.size() >= 1) {
                mData = data;

                setListAdapter(new Top50SongsListAdapter(this, data, this));
            } else {
                setListAdapter(null);
                showEmpty();
            }
        }
    }

    private void showEmpty() {
        ViewGroup empty = (ViewGroup) findViewById(android.R.id.empty);
        TextView txtEmpty = (TextView) empty.findViewById(R.id.empty_text);
        txtEmpty.setText(getString(R.string.empty_top50));
    }

    /**
     * Works out the tab title for the current mode and gives it to the host
     */
    private void fillTitle() {
        String title = null;

        // Either mode 0 or a missing location picks the world string; mode 1 with a location picks
        // its name, or a generic string when its country is empty.
        if (mMode == 0 || mLocation == null) {
            title = getString(R.string.top_50_world);
        } else {
            switch (mMode) {
            case 1:
                if (TextUtils.isEmpty(mLocation.country)) {
                    title = getString(R.string.your_country);
                } else {
                    title = mLocation.getName();
                }
                break;

            default:
                break;
            }
        }
        getParent().setTitle(title);
    }

    /**
     * Request the list from backend.
     */
    private void reloadList() {
        showLoadingProgress();
        mData = null;
        // The old task is cancelled, but its callbacks are also ignored by the identity check in
        // refreshListData because mTask is replaced right after.
        if (mTask != null) {
            mTask.cancel(true);
        }

        // The task copies mode and location now, so later changes to the fields do not alter a
        // request already running.
        mTask = new Top50SongRetrieveTask(this, mMode, mLocation);
        mTask.execute();
    }

    private void hideLoadingProgress() {
        if (null != mListLoadIndicator && mListLoadIndicator.isVisible()) {
            mListLoadIndicator.hide();
        }
    }

    private void showLoadingProgress() {
        // The progress zone is created once and reused by every later reload.
        if (mListLoadIndicator == null) {
            mListLoadIndicator = new ProgressZone((ViewGroup) findViewById(R.id.progress_zone),
                    getString(R.string.loading_list));
        }

        mListLoadIndicator.show(findViewById(android.R.id.list));
    }

    @Override
    public void onChildSaveInstanceState(Bundle outState) {
        // Mode, location and scroll position are saved only together with the list; an empty or
        // loading screen leaves the bundle untouched, so restoreState returns false and a reload
        // follows.
        if (mData != null) {
            outState.putParcelableArray(KEY_CONTENTS, mData.toArray(new Top50Song[mData.size()]));
            outState.putInt(KEY_MODE, mMode);
            outState.putParcelable(KEY_PARAM, mLocation);
            outState.putParcelable(KEY_LISTVIEW, getListView().onSaveInstanceState());
        }
    }

    @Override
    public Object onChildRetainObject() {
        return null;
    }

    @Override
    public void onShowExtraMenu(Top50SongsListAdapter sender, final View v, final Top50Song item) {
        // getCodeName depends on mMode, so usage is counted separately for the two modes.
        UserSession.incMoreUsageCount(this, getCodeName());

        Dialog dialog = new PopupMenuDialog(this, v, getMenuItems(this, item),
                new PopupMenuDialog.OnPopUpMenuItemSelectedListener() {
            @Override
            public void onPopUpMenuItemSelected(final long actionId) {
                handlePopupMenuClick(item, (int) actionId);
            }
        });
        dialog.show();
    }

    /**
     * Handles the result from the options
     *
     * @param item
     * @param actionId
     */
    private void handlePopupMenuClick(final Top50Song item, int actionId) {

        Song songToShow = item.getSong();

        // actionId is the string resource ID used to build the matching PopupMenuItem in
        // getMenuItems, so the case labels must stay in step with that list.
        switch (actionId) {
        case R.string.find_lyrics: {
            LyricsSearchActivity.startLyricsSearch((SmpTabbedActivity) getParent(), songToShow.artist, songToShow.title);
        }
            break;
        case R.string.find_music_videos: {
            MainVideoActivity.startVideoSearch((SmpTabbedActivity) getParent(), songToShow.artist, songToShow.title);
        }
            break;
        case R.string.create_radio_station: {
            new ExternalRadioAppHelper(this, songToShow.album, songToShow.artist, songToShow.title).startMakeRadioApp();
        }
            break;
        case R.string.view_artist_in_rhapsody: {
            new ExternalRadioAppHelper(this, songToShow.album, songToShow.artist, songToShow.title)
                    .startViewArtistPageRhapsody();
        }
            break;
        case R.string.preview:
            // The menu preview uses the song as stored, while a plain row click in onClick
            // previews a copy with the search artist and title.
            showSongPreview(songToShow);
            break;
        default:
            break;
        }
    }

    private ArrayList<PopupMenuItem> getMenuItems(final Context ctx, final Top50Song item) {

        ArrayList<PopupMenuItem> menuItems = new ArrayList<PopupMenuItem>();
        menuItems.add(new PopupMenuItem(ctx, R.string.preview));
        menuItems.add(new PopupMenuItem(ctx, R.string.find_lyrics));
        menuItems.add(new PopupMenuItem(ctx, R.string.find_music_videos));

        // The two radio items are added only in Verizon mode, so their cases in
        // handlePopupMenuClick are reachable only then.
        if (VerizonUtils.isVerizonMode(ctx)) {
            // Verizon items to run Rhapsody Mixes
            menuItems.add(new PopupMenuItem(ctx, R.string.create_radio_station));
            menuItems.add(new PopupMenuItem(ctx, R.string.view_artist_in_rhapsody));
        }

        return menuItems;
    }

    @Override
    public void onClick(Top50SongsListAdapter sender, Top50Song item) {

        // The song is cloned before the artist and title are overwritten, so the Song held by the
        // list item is left unchanged.
        Song song = (Song) item.getSong().clone();
        song.artist = item.getSearchArtist();
        song.title = item.getSearchTitle();

        showSongPreview(song);
    }

    /**
     * The store preview runs in the main screen (MainTabbedActivity), which takes it as a
     * pelvazo://playPreview link.
     */
    private void showSongPreview(Song song) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("pelvazo://playPreview/").buildUpon()
                .appendQueryParameter("artist", song.artist).appendQueryParameter("title", song.title).build()));
    }

    private SmpTabbedActivity.ActivityMenuItemClickListener onMainMenuItemSelectedListener = new SmpTabbedActivity.ActivityMenuItemClickListener() {

        @Override
        public void onMenuItemSelected(long itemId) {

            // The saved location is read afresh on every selection, so the user-country entry
            // follows the latest stored location.
            final LocationInfo locations = PreferenceTools.readLastSavedLocationInfo(Top50ListActivity.this, true);
            switch ((int) itemId) {
            case ID_TOP50_GLOBAL:
                showFor(0, null);
                break;

            case ID_TOP50_COUNTRY:
                // Picking a country is handed to another screen instead of reloading here; this
                // list changes later when it is shown again through showForCountry or showForAny.
                CountryListActivity.showFor((ActivityController) getParent(), CountryListActivity.DEST_TOP50);
                break;

            case ID_TOP50_USER_COUNTRY:
                showFor(1, locations);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Switches to the given mode and location and reloads the list
     *
     * @param mode
     *            the mode to look for
     * @param lookupTerm
     *            the location to lookup
     */
    private void showFor(int mode, LocationInfo lookupTerm) {
        // Unlike a restore, this always refetches, even when the mode and location are the same as
        // before.
        mMode = mode;
        mLocation = lookupTerm;

        fillTitle();

        // force a reload
        reloadList();
    }

    public static Bundle getShowForWorldBundle() {

        Bundle bundle = new Bundle();
        // No location is stored, so onCreate reads a null KEY_PARAM and the list falls back to the
        // world view.
        bundle.putInt(KEY_MODE, 0);

        return bundle;
    }

    public static void showForCountry(final ActivityController parent, final LocationInfo locationInfo) {
        showForAny(parent, 1, locationInfo);
    }

    public static void showForAny(final ActivityController parent, int mode, final LocationInfo location) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MODE, mode);
        bundle.putParcelable(KEY_PARAM, location);

        // The bundle becomes the extras that onCreate reads for ACTIVITY_TAG.
        parent.setCurActivity(ACTIVITY_TAG, bundle, false);
    }

    /**
     * Sends a request to get the top50 list from backend.
     */
    private class Top50SongRetrieveTask extends UserTask<String, Void, Top50SongList> {

        /**
         * These fields shadow the activity's own mMode and mLocation and hold the values captured
         * when the task was created.
         */
        private int mMode;

        private LocationInfo mLocation;

        private Context mContext;

        public Top50SongRetrieveTask(Context ctx, int mode, LocationInfo lookup) {
            mMode = mode;
            mLocation = lookup;
            mContext = ctx;
        }

        @Override
        protected Top50SongList doInBackground(String... params) throws Exception {

            Top50SongsRequest req = new Top50SongsRequest(User.getInstance(mContext), AbsAppConfigSettings
                    .getInstance().getApiKey(), AbsAppConfigSettings.getInstance().getApiSecret());

            return req.getTop50List(mMode, mLocation);
        }

        @Override
        protected void onResults(Top50SongList result) {
            // Results are installed before the progress is hidden, and refreshListData may ignore
            // them if a newer task has started.
            refreshListData(this, result);

            hideLoadingProgress();
        }

        @Override
        protected void onError(Throwable e, String... params) {
            super.onError(e, params);

            // A null result clears the list and shows the empty text only when this task is still
            // the current one.
            refreshListData(this, null);

            hideLoadingProgress();

            Log.e("Can not load top50 for [" + mMode + "] [" + mLocation + "]", e);

            // Communication failures get the network error dialog; anything else gets a general
            // communications error message.
            if (e instanceof CommunicationException) {
                MessageDialog.showOk(new CommunicationsErrorDialog(Top50ListActivity.this));
            } else {
                MessageDialog.showOk(new ErrorDialog(Top50ListActivity.this, getString(R.string.communications_error)));
            }
        }
    }

    @Override
    protected String getCodeName() {
        // Mode 1 returns one code and every other mode returns the other.
        return mMode == 1 ? "21" : "9";
    }

    @Override
    public void onBeforeMenuCreation() {

        final ArrayList<PopupMenuItem> menuItems = new ArrayList<PopupMenuItem>();

        final LocationInfo locations = PreferenceTools.readLastSavedLocationInfo(Top50ListActivity.this, true);
        // The user-country entry appears only when a saved location with a non-empty country
        // exists; the global and country-list entries are always added after it.
        if (locations != null) {
            if (!TextUtils.isEmpty(locations.country)) {
                menuItems.add(new PopupMenuItem(ID_TOP50_USER_COUNTRY, getString(R.string.top50_by) + " "
                        + locations.country));
            }
        } else {
            Log.w("Have no known location for user!");
        }
        menuItems.add(new PopupMenuItem(ID_TOP50_GLOBAL, R.string.top50_global));
        menuItems.add(new PopupMenuItem(ID_TOP50_COUNTRY, R.string.top50_country));

        ((SmpTabbedActivity) getParent()).setActivityMenuItems(menuItems, this.onMainMenuItemSelectedListener);

    }
}
