/*
 * Shows the comments on one song play, with a song header as the first list row and the comments
 * below it. setUpListView stores the history ID and song and puts a placeholder at index 0, which
 * the adapter replaces with the header view. It then pages in further comments with
 * ActiveSongboxTask, 50 at a time, and shows a loading footer while a page is pending. Sending a
 * comment posts it through CommentPlayHistoryTask and also patches the calling screen's cached
 * data, so that screen shows the comment without refetching. The header's menu button and like
 * toggle drive the playlist, lyrics, video, radio, info, map, preview, flag and like actions.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvazo.common.Log;
import com.pelvazo.common.UserSession;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.twapi.CommentPlayHistoryRequest;
import com.pelvazo.common.twapi.parser.CommentPlayHistoryTask;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.adapters.CommentListAdapter;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.db.SongHistoryDb;
import com.pelvazo.lyricplayer.android.common.db.SongboxFeedCache;
import com.pelvazo.lyricplayer.android.common.dialog.CreatePlaylistDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PlaylistSelectionDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.listeners.DiscoverMapActivity;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.listeners.songbox.ActiveSongboxTask;
import com.pelvazo.lyricplayer.android.listeners.songbox.SetFlagForReviewTask;
import com.pelvazo.lyricplayer.android.parsers.RecentPlayCountParser;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;
import com.pelvazo.lyricplayer.android.views.AlbumArtView;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Comment list for a single song play, with the song shown as the first list item.
 */
public class SongCommentListActivity extends CommentListActivity {
    /**
     * Bundle keys shared with callers and with saved state; the history ID also keys the server
     * requests and the cache rows updated in handleSendClick.
     */
    public static final String KEY_SONG_HISTORY_ID = "song_history_id";
    public static final String KEY_SONG_LIKED = "song_liked";

    /**
     * Ids of the header popup entries; getPopupMenuItems decides which ones appear and
     * handleMenuItemClick dispatches on them, so a new entry needs both places.
     */
    private static final int MENU_ADD_PLAYLIST = 0;
    private static final int MENU_FIND_LYRICS = 1;
    private static final int MENU_WATCH_VIDEO = 2;
    private static final int MENU_CREATE_RADIO = 3;
    private static final int MENU_GET_INFO = 4;
    private static final int MENU_MAP = 5;
    private static final int MENU_PREVIEW = 6;
    private static final int MENU_BUY = 7;
    private static final int MENU_FLAG_FOR_REVIEW = 8;

    /**
     * Page size for comment fetches; fetchComments also uses it to compute where the next page
     * starts.
     */
    private static final int COMMENT_SIZE_LIMIT = 50;

    /**
     * The header of the list, the song box feed.
     */
    private View mHeader;

    /**
     * Replaced by an empty string when the arguments carry none, so the equals call in
     * handleSendClick never runs on null.
     */
    private String mHistoryId;
    /**
     * Kept so onChildSaveInstanceState can save it under "song", which restoreState and
     * createSongHeader read back.
     */
    private Song mSong;
    /**
     * Created only in setUpListView's placeholder branch, and fetchComments is only started from
     * that branch, so the footer exists before any page arrives.
     */
    private View mLoadingFooter;

    /**
     * A null state does nothing, not even the base call. The header is built from the saved "song"
     * only to test that a song was saved. The history ID is restored only when that succeeds and
     * the list has no header views yet; the base class restores the rest.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            View header = createSongHeader(savedInstanceState);
            // Restore the history ID when a song header can be built and none is attached yet.
            if (header != null && getListView().getHeaderViewsCount() == 0 && savedInstanceState != null) {
                mHistoryId = savedInstanceState.getString(KEY_SONG_HISTORY_ID);
            }
            super.restoreState(savedInstanceState);
        }
    }

    /**
     * The footer starts hidden and is shown only while fetchComments has a page request pending.
     */
    private void setUpLoadingFooter() {
        mLoadingFooter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.loading_footer, null);
        mLoadingFooter.setVisibility(View.GONE);
    }

    @Override
    protected void setUpListView(List<StandardListItemInfo> list, Bundle args) {
        // History ID and song come from the launching arguments; a missing ID becomes an empty
        // string.
        mHistoryId = args.getString(KEY_SONG_HISTORY_ID);
        mSong = args.getParcelable("song");
        if (mHistoryId == null)
            mHistoryId = "";
        mHeader = createSongHeader(args);
        // A placeholder has empty base info, so this test adds one only for a non-null list that
        // is empty or whose first item is a real comment, never a second one in front of an
        // existing placeholder.
        if (list != null && (list.isEmpty() || !list.get(0).getBaseInfo().isEmpty())) {
            // Index 0 holds an empty item that only reserves the header position; the adapter
            // returns mHeader there and never renders this item.
            ArrayList<StandardListItemInfo> listWithFirstElem = new ArrayList<StandardListItemInfo>();
            listWithFirstElem.add(new StandardListItemInfo());
            listWithFirstElem.addAll(list);
            setUpLoadingFooter();
            // Android list views need footers added before the adapter is set on older platform
            // versions, which is why this happens before the base setup creates the adapter.
            getListView().addFooterView(mLoadingFooter);
            mLoadingFooter.setVisibility(View.GONE);

            super.setUpListView(listWithFirstElem, args);

            // Fetch the remaining comments asynchronously
            fetchComments(getBackingData().size() - 1);
        } else {
            // Null lists and lists already led by a placeholder get no new placeholder, no footer
            // and no paging.
            super.setUpListView(list, args);
        }
    }

    @Override
    protected String getActivityTag() {
        return "song_comments";
    }

    /**
     * Empty text is ignored. After the base class handles the text, the comment is copied into the
     * calling screen's data, the server is told in the background, and the list scrolls to its
     * last row.
     */
    @Override
    protected void handleSendClick(String string) {
        if (TextUtils.isEmpty(string))
            return;

        super.handleSendClick(string);

        // The parent tab activity keeps one data bundle per screen tag; it is edited in place and
        // stored back below, so returning to the caller shows the new comment.
        Bundle data = ((SmpTabbedActivity) getParent()).getExternalDataBundleFor(getCallingTag());
        if (data != null
                && ("listeners_songboxes".equals(getCallingTag()) || "songbox_details".equals(getCallingTag())
                || "songbox_feed".equals(getCallingTag()))) {
            // Update the comment details
            User user = User.getInstance(this);
            List<SongboxListItemInfo> elems = data.getParcelableArrayList("list_items");
            // Every item with this history ID is updated, and the four lists are appended together
            // so they stay index-aligned, as fetchComments expects when it reads them by one
            // shared index.
            for (SongboxListItemInfo elem : elems) {
                if (mHistoryId.equals(elem.getBaseInfo().get("history_id"))) {
                    elem.getCommentUserNames().add(user.getScreenName());
                    elem.getComments().add(string);
                    elem.getCommentUserUuids().add(user.getUuid());
                    // Comment times are kept as whole seconds, e.g. 1500 ms becomes "1".
                    elem.getCommentTimes().add(Long.toString(System.currentTimeMillis() / 1000));

                    // Only the songbox feed also has a persistent cache; if writing to it fails
                    // the error is ignored and only the in-memory bundle holds the comment.
                    if ("songbox_feed".equals(getCallingTag())) {
                        SongboxFeedCache cache = new SongboxFeedCache();
                        try {
                            cache.replaceElement(this, elem, false);
                        } catch (IOException e) {
                        }
                    }
                }
            }

            ((SmpTabbedActivity) getParent()).setExternalDataBundleFor(getCallingTag(), data);
        } else if ("song_history".equals(getCallingTag())) {

            // Columns needed to rebuild a full cache row, since createContentValues writes every
            // field of the holder.
            String[] colsReturned = new String[] { "album",
                    "title",
                    "artist",
                    "date_time",
                    "comment_count",
                    "visibility",
                    "history_id",
                    "like_count",
                    "_id",
                    "owner",
                    "source",
                    "is_liked",
                    "is_share" };

            String where = "history_id = ?";
            String[] whereArgs = new String[] { mHistoryId };
            Cursor c = null;
            SQLiteDatabase cursorDb = null;
            try {
                cursorDb = SongHistoryDb.getDb(this, false);

                // Newest entry for this history ID
                c = SongHistoryDb.getElementsCursor(cursorDb, colsReturned, where, whereArgs, "date_time DESC", "1");

                if (c != null && c.moveToFirst()) {
                RecentPlayCountParser.ResponseHolder elem = new RecentPlayCountParser.ResponseHolder();

                // Holder built only to update the cached row
                elem.title = c.getString(c.getColumnIndex("title"));
                elem.artist = c.getString(c.getColumnIndex("artist"));
                elem.album = c.getString(c.getColumnIndex("album"));
                elem.likeCount = c.getInt(c.getColumnIndex("like_count"));
                // The adapter count includes the header row at position 0, so one is subtracted,
                // e.g. a header plus 4 comments gives 5 and a comment count of 4.
                elem.commentCount = getListAdapter().getCount() - 1;
                elem.historyId = c.getString(c.getColumnIndex("history_id"));
                elem.dateTime = c.getLong(c.getColumnIndex("date_time"));
                elem.isLiked = c.getShort(c.getColumnIndex("is_liked"));
                elem.source = c.getString(c.getColumnIndex("source"));
                elem.isShared = c.getShort(c.getColumnIndex("is_share"));

                ContentValues vals = SongHistoryDb.createContentValues(elem, User.getInstance(this).getUuid());
                // SQLite replace inserts the row and first deletes any existing row that conflicts
                // with it on a unique constraint.
                cursorDb.replace("song_history_cache", null, vals);
                }
            } finally {
                // Cursor and database are closed in finally, so they are released even when
                // reading a column throws.
                if (c != null) {
                    c.close();
                }
                if (cursorDb != null) {
                    cursorDb.close();
                }
            }
        }

        // The result is only logged: 0 counts as success and any other value is reported as an
        // error code. Nothing is retried or shown to the user, and the local copies updated above
        // are kept either way.
        CommentPlayHistoryTask task = new CommentPlayHistoryTask()
        {
            @Override
            public void onResults(Integer results)
            {
                // Results that arrive after the activity is canceled are dropped.
                if (SongCommentListActivity.this.isCanceled())
                    return;

                switch (results.intValue()) {
                    case 0:
                        Log.d("SongboxActivityAbs - Successfully Commented play history ID " + mHistoryId + "error code"
                                + results);
                        break;
                    default:
                        Log.d("SongboxActivtiyAbs - Could not comment play history ID " + mHistoryId + "error code" + results);
                        break;
                }
            }
        };

        // Both flags false with text is the comment form of this request; the like toggle in
        // createSongHeader sends the same request with the first flag true, the checked state and
        // no text.
        task.execute(new CommentPlayHistoryRequest[] { new CommentPlayHistoryRequest(User.getInstance(this),
                AbsAppConfigSettings.getInstance().getApiKey(),
                AbsAppConfigSettings.getInstance().getApiSecret(),
                mHistoryId, false,
                false, string) });

        // Scrolls to the last row, where the new comment is expected to be.
        getListView().setSelection((getListAdapter().getCount() - 1));
    }

    /**
     * Creates the adapter with the song header and the comment user name click for handle navigation.
     */
    @Override
    protected ListAdapter createListAdapter(List<StandardListItemInfo> list) {
        // This subclass puts mHeader at position 0 in place of the placeholder item.
        CommentListAdapter adp = new CommentListAdapterwSongHeader(this, list);
        adp.setUserNameClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to profile detail
                StandardListItemInfo info = (StandardListItemInfo) v.getTag();
                // The clicked name view's tag is cast to its comment item, which handleHandleClick
                // uses to open the commenter.
                handleHandleClick(info);
            }
        });

        return adp;
    }

    /**
     * Appends fetched comments to the list. Called by fetch comments.
     * 
     * @param list the comments to append
     */
    private void appendCommentsToList(List<StandardListItemInfo> list) {
        // The page is appended only when a list view exists and the adapter is a BaseAdapter,
        // because notifyDataSetChanged is what redraws the rows; otherwise the page is dropped.
        List<StandardListItemInfo> backing = getBackingData();
        if (getListView() != null && getListAdapter() instanceof BaseAdapter) {
            backing.addAll(list);
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            mLoadingFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches comments starting at the given index, then the next page as long as comments arrive.
     * 
     * @param startIndex index of the first comment to fetch
     * @return the task fetching the comments
     */
    private UserTask<?, ?, ?> fetchComments(int startIndex) {

        // Each call starts one request; the callback appends that page and, if it was non-empty,
        // calls this method again, so pages load one after another rather than in parallel.
        ActiveSongboxTask handler = new ActiveSongboxTask(this, false, false, false)
        {
            @Override
            protected void onResults(List<SongboxListItemInfo> results) {
                // A null or empty result ends paging.
                if (results == null || results.isEmpty())
                    return;

                // Only the first result is read; its comment data arrive as four parallel lists,
                // each read with the index of the comments list.
                SongboxListItemInfo songboxInfo = results.get(0);
                ArrayList<StandardListItemInfo> list = new ArrayList<StandardListItemInfo>(songboxInfo
                        .getComments().size());
                List<String> comment_user_name = songboxInfo.getCommentUserNames();
                List<String> comment_user_uuid = songboxInfo.getCommentUserUuids();
                List<String> comments = songboxInfo.getComments();
                List<String> comment_time = songboxInfo.getCommentTimes();

                for (int i = 0; i < songboxInfo.getComments().size(); i++) {
                    StandardListItemInfo tmpInfo = new StandardListItemInfo();
                    // Base info keeps the raw commenter and comment fields; text items map view
                    // ids to display text, with the handle in title and the comment in text1.
                    tmpInfo.getBaseInfo().put("commenter_handle", comment_user_name.get(i));
                    tmpInfo.getBaseInfo().put("commenter_uuid", comment_user_uuid.get(i));
                    tmpInfo.getBaseInfo().put("comment_text", comments.get(i));
                    tmpInfo.getBaseInfo().put("comment_times", comment_time.get(i));

                    tmpInfo.getTextItems().put(android.R.id.title, comment_user_name.get(i));
                    tmpInfo.getTextItems().put(android.R.id.text1, comments.get(i));
                    list.add(tmpInfo);
                }
                // Any non-empty page starts another fetch, so paging stops only on an empty page
                // or a null result.
                boolean hasMore = !list.isEmpty();
                appendCommentsToList(list);

                if (hasMore) {
                    // The next start moves past the page size, e.g. start 3 with a limit
                    // of 50 requests the next page from 53.
                    fetchComments(startIndex + COMMENT_SIZE_LIMIT);
                }
            }
        };

        // Set loading footer
        if (mLoadingFooter != null)
            mLoadingFooter.setVisibility(View.VISIBLE);

        // The request targets this history ID and asks for up to COMMENT_SIZE_LIMIT comments
        // beginning at startIndex.
        handler.setTwobbleId(mHistoryId);
        handler.setCommentStart(startIndex);
        handler.setCommentLimit(COMMENT_SIZE_LIMIT);
        handler.setShouldCacheLastSeen(false);
        handler.execute();

        return handler;

    }

    /*
     * Builds the song header view from the song in the bundle, or returns null when there is no song.
     */
    private View createSongHeader(Bundle args) {

        Song song = args.getParcelable("song");

        if (song != null) {
            // The view is inflated without a parent and returned for position 0 every time, so one
            // instance serves as the header for the whole list.
            View vw = LayoutInflater.from(this).inflate(R.layout.songbox_feed_list_item_old, null);

            AlbumArtView art = (AlbumArtView) vw.findViewById(R.id.art);
            if (art != null) {
                art.setSong(song);
            }

            // Song/Artist information...
            TextView text = (TextView) vw.findViewById(R.id.title);
            if (text != null) {
                // Update the artist
                text.setText(song.artist);
                text.setVisibility(View.VISIBLE);
            }
            text = (TextView) vw.findViewById(R.id.text1);
            if (text != null) {
                text.setText(song.title);
                text.setVisibility(View.VISIBLE);
            }
            text = (TextView) vw.findViewById(R.id.elapsed_time);
            if (text != null) {
                // The elapsed time label shows the caller's "song_timestamp" string exactly as
                // given.
                text.setText(args.getString("song_timestamp"));
            }

            // Menu button
            ImageView imageView = (ImageView) vw.findViewById(R.id.menu_button);
            if (imageView != null) {
                // handleMenuItemClick reads the song back from this tag on the clicked view.
                imageView.setTag(song);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Increment usage count
                        UserSession.incMoreUsageCount(SongCommentListActivity.this,
                                SongCommentListActivity.this.getCodeName());

                        // Entries are rebuilt on every click, so each opening looks up the song in
                        // the media store again.
                        ArrayList<PopupMenuItem> menuItems = getPopupMenuItems(song);
                        PopupMenuDialog dialog = new PopupMenuDialog(SongCommentListActivity.this,
                        v, menuItems, new PopupMenuDialog.OnPopUpMenuItemSelectedListener() {

                            @Override
                            public void onPopUpMenuItemSelected(long id) {
                                // The item id is narrowed to int to match the MENU_ constants, and
                                // the menu button is passed on so its tag supplies the song.
                                handleMenuItemClick((int) id, v);
                            }
                        });
                        dialog.show();
                    }
                });
            }

            // Like button
            ToggleButton toggle = (ToggleButton) vw.findViewById(R.id.like);
            if (toggle != null) {
                // Set is checked
                toggle.setChecked(args.getBoolean(KEY_SONG_LIKED, false));

                // Each change logs a like or unlike event and sends a like request with the new
                // state, taking the history ID from the original arguments.
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            TwAnalytics.getInstance().logSimpleEvent(SongCommentListActivity.this,
                                    getCodeName(),
                                    "group_like_twobble");
                        else
                            TwAnalytics.getInstance().logSimpleEvent(SongCommentListActivity.this,
                                    getCodeName(),
                                    "group_unlike_twobble");

                        CommentPlayHistoryTask task = new CommentPlayHistoryTask()
                        {

                            @Override
                            public void onResults(Integer results)
                            {
                                if (SongCommentListActivity.this.isCanceled())
                                    return;

                                switch (results.intValue()) {
                                    case 0:
                                        Log.d("SongboxActivityAbs - Successfully Commented play history ID "
                                                + args.getString(KEY_SONG_HISTORY_ID));
                                        break;
                                    default:
                                        Log.d("SongboxActivtiyAbs - Could not comment play history ID "
                                                + args.getString(KEY_SONG_HISTORY_ID) + " error code " + results);
                                        break;
                                }
                            }
                        };

                        task.execute(new CommentPlayHistoryRequest[] { new CommentPlayHistoryRequest(
                                User.getInstance(SongCommentListActivity.this),
                                AbsAppConfigSettings.getInstance().getApiKey(),
                                AbsAppConfigSettings.getInstance().getApiSecret(),
                                args.getString(KEY_SONG_HISTORY_ID),
                                true,
                                isChecked,
                                null) });
                    }

                });
            }

            // Hide the comment button and the counters
            Button btn = (Button) vw.findViewById(R.id.btn_comment);
            // Comment button and counters are hidden because this screen is itself the comment
            // view for the play.
            if (btn != null) {
                btn.setVisibility(View.GONE);
            }
            View viewBtn = vw.findViewById(R.id.btn_likes_count);
            if (viewBtn != null) {
                viewBtn.setVisibility(View.GONE);
            }
            viewBtn = vw.findViewById(R.id.btn_comments_count);
            if (viewBtn != null) {
                viewBtn.setVisibility(View.GONE);
            }

            return vw;
        }

        return null;
    }

    protected void handleMenuItemClick(int id, View view)
    {
        // The view is the header's menu button, whose tag createSongHeader set to the song.
        Song song = (Song) view.getTag();

        switch (id)
        {
            case MENU_ADD_PLAYLIST:
                PlaylistSelectionDialog dialog = new PlaylistSelectionDialog(this);
                // The dialog's choice index is used directly as an index into playlistIds: a
                // positive index adds the song to that playlist, while zero or less opens the
                // create dialog.
                final int[] playlistIds = MediaStoreUtils.getPlaylistIds(this);

                final int finalId[] = new int[1];
                // Wrapped in a one-element array because addSongsToPlaylist takes an array of ids
                // and the listeners need a final reference.
                finalId[0] = MediaStoreUtils.getSongIdFromTitleArtist(this, song.title, song.artist);

                dialog.prepare(new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dlog, int id)
                    {
                        if (id > 0)
                        {
                            // Add to existing playlist
                            MediaStoreUtils.addSongsToPlaylist(SongCommentListActivity.this, finalId, playlistIds[id]);
                        }
                        else
                        {
                            // add new playlist
                            CreatePlaylistDialog createDialog = new CreatePlaylistDialog(SongCommentListActivity.this);
                            createDialog.prepare(SongCommentListActivity.this,
                                    new CreatePlaylistDialog.OnCreatePlaylist() {
                                        @Override
                                        public void createPlaylist(String name) {
                                            int newId = MediaStoreUtils.createPlaylist(SongCommentListActivity.this, name);
                                            MediaStoreUtils.addSongsToPlaylist(SongCommentListActivity.this, finalId, newId);
                                        }
                                    });
                            createDialog.show();
                        }
                    }
                });
                dialog.show();
                break;

            case MENU_FIND_LYRICS:
                Bundle b = new Bundle();
                // Switches the current tab to the lyrics search results for this artist and title.
                b.putParcelable("searchrequest", new LyricsSearchActivity.SearchRequest(song.artist, song.title, null));
                ((ActivityController)getParent()).setCurActivity("search_lyrics_results", b, false);
                break;

            case MENU_WATCH_VIDEO:
                Bundle args = new Bundle();
                args.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE, song.title);
                args.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST, song.artist);
                ((ActivityController)getParent()).setCurActivity("video_results", args,
                        false,
                        false, true);
                break;

            case MENU_CREATE_RADIO:
                // Starts the external radio app with the song's artist and title.
                ExternalRadioAppHelper radioApp = new ExternalRadioAppHelper(this,null,song.artist,song.title);
                radioApp.startMakeRadioApp(this);
                break;

            case MENU_GET_INFO:
                Intent newIntent = new Intent(this, SongActivity.class);
                // The tag editor receives the local media store id found from title and artist.
                final int songId = MediaStoreUtils.getSongIdFromTitleArtist(this, song.title, song.artist);
                newIntent.putExtra("com.pelvazo.lyricplayer.android.tageditor.activity.song_id", songId);
                startActivity(newIntent);
                break;

            case MENU_MAP:
                goToMaps(song);
                break;
                
            case MENU_PREVIEW:
                ListenersTool.showSongPreview(this, song);
                break;
                
            case MENU_FLAG_FOR_REVIEW:
                // The flag request goes by mHistoryId, so it flags this play rather than the song.
                new SetFlagForReviewTask(this, mHistoryId).execute();
                break;
        }
    }

    protected void goToMaps(Song song) {
        // The user's own listener profile gets this song as its recent song before the map is
        // shown in the current tab.
        User user = User.getInstance(this);
        ListenerProfileInfo profile = user.getListenerProfile(this);
        profile.setRecentSong(new ListenerSong(song));

        DiscoverMapActivity.showInCurTabFor((SmpTabbedActivity) getParent(), song, profile);
    }

    /**
     * Gets the custom context menu items
     * 
     * @param info
     *        the song associated with this item
     * @return a collection of menu items
     */
    protected ArrayList<PopupMenuItem> getPopupMenuItems(Song info)
    {
        String artist = info.artist;
        String title = info.title;
        // A positive id means the song was found in the local media store, which add to playlist
        // and get info rely on.
        int contentId = MediaStoreUtils.getSongIdFromTitleArtist(this, title, artist);

        ArrayList<PopupMenuItem> itemList = new ArrayList<PopupMenuItem>();

        if (contentId > 0) {
            itemList.add(new PopupMenuItem(MENU_ADD_PLAYLIST, R.string.add_to_playlist));
        }

        itemList.add(new PopupMenuItem(MENU_FIND_LYRICS, R.string.find_lyrics));
        
        itemList.add(new PopupMenuItem(MENU_WATCH_VIDEO, R.string.watch_music_video));

        itemList.add(new PopupMenuItem(MENU_CREATE_RADIO, R.string.create_radio_station));
        if (contentId > 0) {
            itemList.add(new PopupMenuItem(MENU_GET_INFO, R.string.get_info));
        }

        itemList.add(new PopupMenuItem(MENU_MAP, R.string.map_this_song));
        
        // Preview is offered only when no local copy was found, e.g. an id of 0 gives find lyrics,
        // video, radio, map, preview and flag.
        if (contentId < 1) {
            itemList.add(new PopupMenuItem(MENU_PREVIEW, R.string.preview));
        }
        
        itemList.add(new PopupMenuItem(MENU_FLAG_FOR_REVIEW, R.string.flag_for_review));

        return itemList;
    }

    @Override
    public void onChildSaveInstanceState(Bundle outState) {
        super.onChildSaveInstanceState(outState);
        // restoreState and createSongHeader read these two values back from the state.
        outState.putString(KEY_SONG_HISTORY_ID, mHistoryId);
        outState.putParcelable("song", mSong);
    }

    /**
     * Custom list adapter that includes the header.
     */
    private class CommentListAdapterwSongHeader extends CommentListAdapter {
        public CommentListAdapterwSongHeader(Context context, List<StandardListItemInfo> objects) {
            super(context, objects);
        }

        /**
         * One extra view type is reserved for the header row.
         */
        @Override
        public int getViewTypeCount() {
            // account for the header!
            return super.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The header uses the extra type, numbered one past the base types, so the list never
            // passes the header a recycled comment view or the reverse.
            if (position == 0)
                return super.getViewTypeCount();
            return super.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // Always returns the same header view and ignores convertView.
                return mHeader;
            } else {
                return super.getView(position, convertView, parent);
            }
        }
    }

}
