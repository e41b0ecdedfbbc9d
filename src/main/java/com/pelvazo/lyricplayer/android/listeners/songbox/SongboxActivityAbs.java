/*
 * Base list screen for a feed of played songs, shown as a child inside a tab controller parent. On
 * creation it either restores saved state or starts a subclass task that loads rows from a local
 * cache. Pull-to-refresh starts a network reload, and every result passes through
 * onListDataReceived. That method merges the rows into one backing list and switches the screen
 * between progress, friend-finder, login and normal modes. Row buttons toggle likes (updating the
 * row, two SQLite caches and the server), open a per-song popup menu, or jump to comment and
 * like-list screens after saving state with the parent. mIsCancelled, set between onPause and
 * onResume, makes late async callbacks and dialogs leave the UI alone.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.pelvazo.common.Freezer;
import com.pelvazo.common.Log;
import com.pelvazo.common.UserSession;
import com.pelvazo.lyricplayer.android.common.UserTask;
import com.pelvazo.common.discover.ListenerSong;
import com.pelvazo.common.http.SecureUrlBuilder;
import com.pelvazo.common.http.UrlServiceApi;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.tabs.ActivityController;
import com.pelvazo.common.tabs.ChildActivity;
import com.pelvazo.common.twapi.CommentPlayHistoryRequest;
import com.pelvazo.common.twapi.parser.CommentPlayHistoryTask;
import com.pelvazo.lyricplayer.android.R;
import com.pelvazo.lyricplayer.android.SmpTabbedActivity;
import com.pelvazo.lyricplayer.android.adapters.FriendFoundListAdapter;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.TwAnalytics;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.db.ActiveSongboxCache;
import com.pelvazo.lyricplayer.android.common.db.SongboxCache;
import com.pelvazo.lyricplayer.android.common.db.SongboxFeedCache;
import com.pelvazo.lyricplayer.android.common.dialog.CreatePlaylistDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PlaylistSelectionDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuDialog;
import com.pelvazo.lyricplayer.android.common.dialog.PopupMenuItem;
import com.pelvazo.lyricplayer.android.listeners.AbsInviteLoginStaff;
import com.pelvazo.lyricplayer.android.listeners.DiscoverMapActivity;
import com.pelvazo.lyricplayer.android.listeners.ListenersTool;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.search.LyricsSearchActivity;
import com.pelvazo.lyricplayer.android.tageditor.activity.SongActivity;
import com.pelvazo.lyricplayer.android.verizon.ExternalRadioAppHelper;
import com.pelvazo.lyricplayer.android.verizon.VerizonUtils;
import com.pelvazo.lyricplayer.android.video.AbsGeneralVideoResultsActivity;
import com.pelvazo.lyricplayer.android.views.listitems.model.IBaseInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.ISongInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxListItemInfo;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply the cache, adapter, empty text, activity tag and load tasks. getParent() is
 * cast to ActivityController throughout and to SmpTabbedActivity in several places, so the parent
 * must be both.
 */
public abstract class SongboxActivityAbs extends AbsInviteLoginStaff implements
		ChildActivity {

	/**
	 * The mode last passed to setListViewMode is kept in mMode, and each mode maps to a fixed
	 * show/hide combination of progress, friend-finder and login UI.
	 */
	protected enum ListViewMode {
		PROGRESS, FRIEND_FINDER, LOGIN, NORMAL
	};

	/**
	 * KEY_LIST_ITEMS carries the row lists handed to the like and comment screens. KEY_TWOBBLE_ID
	 * is written by goToDetails and read back in onCreate.
	 */
	public final static String KEY_LIST_ITEMS = "list_items";
	public final static String KEY_TWOBBLE_ID = "twobble_id";
	protected final static String KEY_LIST_STATE = "list_state";
	/**
	 * When this flag is true in the restored bundle, onCreate neither shows progress nor starts
	 * the cache load.
	 */
	protected final static String KEY_DONT_LOAD = "dont_load";

	/**
	 * These ids serve both as PopupMenuItem ids in getPopupMenuItems and as the cases in
	 * handleMenuItemClick, so each must stay distinct.
	 */
	private final static int MENU_ADD_PLAYLIST = 0;
	private final static int MENU_FIND_LYRICS = 1;
	private final static int MENU_WATCH_VIDEO = 2;
	private final static int MENU_CREATE_RADIO = 3;

	private final static int MENU_GET_INFO = 4;
	private final static int MENU_MAP = 5;
	private final static int MENU_PREVIEW = 6;
	private final static int MENU_BUY = 7;

	/**
	 * Null until the first result arrives. The first non-null result list is kept by reference and
	 * later results are merged into it, so the adapter built from it and getBackingData share this
	 * same list.
	 */
	private List<SongboxListItemInfo> mInfo;

	private ListViewMode mMode = ListViewMode.PROGRESS;
	/**
	 * Network-selector header, inflated at most once; it stays null until setListAdapter first
	 * receives an adapter other than FriendFinderAdapter.
	 */
	private View mListHeaderView = null;
	/**
	 * Set true in onPause and false in onResume. Results, server callbacks and dialog buttons
	 * check it so they do nothing while the screen is paused.
	 */
	private boolean mIsCancelled = false;

	private String mTwobbleId = null;

	/**
	 * One listener is shared by every row. The toggled button must carry both tags that
	 * handleLikeClick reads: a SongboxListItemInfo and an IBaseInfo holding "history_id".
	 */
	private CompoundButton.OnCheckedChangeListener mLikeButtonListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
			handleLikeClick((Button) cb, cb, isChecked);
		}
	};

	private android.view.View.OnClickListener mCommentButtonListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The clicked view's tag must be the row's SongboxListItemInfo. The comment screen
			// opens without the keyboard shown.
			goToCommentActivity((SongboxListItemInfo) view.getTag(), false);
		}
	};

	/**
	 * Use as OnClickListener on a view tagged with an ISongInfo to show a
	 * preview of its song.
	 */
	protected View.OnClickListener mOnPlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ISongInfo info = (ISongInfo) view.getTag();
			Song recent = info.getSong();
			// A row without a song shows nothing, and no error is raised.
			if (recent != null) {
				ListenersTool.showSongPreview(SongboxActivityAbs.this, recent);
			}
		}
	};

	protected boolean isCanceled() {
		return mIsCancelled;
	}

	/**
	 * Subclasses may swap the layout, but it must hold the list view, and optionally a view with
	 * id progress_zone.
	 */
	protected int getContentViewId() {
		return R.layout.songbox_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unverified users are sent to the login screen before any layout is set, and the rest of
		// creation is skipped.
		if (!User.getInstance(this).isVerified()) {
			((ActivityController) getParent()).setCurActivityNoAnimation(
					"login_content", null, false);
			return;
		}

		setContentView(getContentViewId());

		if (getListView() instanceof PullToRefreshListView) {
			PullToRefreshListView lv = (PullToRefreshListView) getListView();
			// Pulling down always runs the network load (retrieveData), never the cache load.
			lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					retrieveData();
				}
			});
		}

		// Without a system-saved bundle, extras the parent holds for this tag are tried first,
		// such as the data goToDetails passes.
		if (savedInstanceState == null) {
			savedInstanceState = ((ActivityController) getParent())
					.getExtras(getActivityTag());
		}

		if (savedInstanceState != null) {
			// Extras path: restore the twobble id and start the cache load, unless KEY_DONT_LOAD
			// says not to.
			mTwobbleId = savedInstanceState.getString(KEY_TWOBBLE_ID);
			boolean dontLoad = savedInstanceState.getBoolean(KEY_DONT_LOAD,
					false);
			if (!dontLoad) {
				setListViewMode(ListViewMode.PROGRESS);
				retrieveDataFromCache();
			}
		} else {
			// No extras, so try the bundle saved through setExternalDataBundleFor before leaving
			// for the like or comment screen, then the parent's most recent state. Restoring is
			// left to the subclass, and no load is started here.
			savedInstanceState = ((SmpTabbedActivity) getParent())
					.getExternalDataBundleFor(getActivityTag());
			if (savedInstanceState == null)
				savedInstanceState = ((ActivityController) getParent())
						.getMostRecentState(getActivityTag());

			if (savedInstanceState != null) {
				mTwobbleId = savedInstanceState.getString(KEY_TWOBBLE_ID);
				restoreState(savedInstanceState);
			} else {
				// Nothing to restore at all: load from cache for a verified user, otherwise show
				// the login UI.
				if (User.getInstance(this).isVerified()) {
					setListViewMode(ListViewMode.PROGRESS);
					retrieveDataFromCache();
				} else {
					setListViewMode(ListViewMode.LOGIN);
				}
			}
		}
	}
	
	protected void manuallyRefresh() {
		if (getListView() instanceof PullToRefreshListView) {
			PullToRefreshListView lv = (PullToRefreshListView) getListView();
			// smoothScrollToPosition is looked up by reflection so a missing method or failed call
			// still scrolls, by falling back to an instant jump to row 0.
			try {
				Method scrollMethod = ListView.class.getMethod(
						"smoothScrollToPosition", Integer.TYPE);
				scrollMethod.invoke(lv, 0);
			} catch (Exception e) {
				lv.setSelection(0);
			}

			// Showing the refresh header and then calling onRefresh runs the same listener as a
			// manual pull, which starts retrieveData.
			lv.prepareForRefresh();
			lv.onRefresh();
		}
	}

	protected abstract void restoreState(Bundle b);

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions below the header count are header rows, such as the network selector added in
		// setListAdapter, so they carry no song tag.
		if (position < l.getHeaderViewsCount()) {
			// don't possibly conflict with the header.
			return;
		}
		Object obj = v.getTag();
		// Row views must be tagged with an ISongInfo, or this cast fails.
		Song recent = ((ISongInfo) obj).getSong();
		ListenersTool.showSongPreview(this, recent);
	}

	protected void goToDetails(String twobbleId) {
		Log.d("Songbox - Attempting to launch details for history ID "
				+ twobbleId);
		// A null or empty id only logs; otherwise the id is passed to the details screen under
		// KEY_TWOBBLE_ID.
		if (!TextUtils.isEmpty(twobbleId)) {
			Bundle data = new Bundle();
            data.putString(KEY_TWOBBLE_ID, twobbleId);
			((ActivityController) getParent()).setCurActivity(
					"songbox_details", data, false);
		} else {
			Log.v("Songbox - No history ID given. Returning.");
		}

	}

	/**
	 * Called after the activity has loaded the list of rows to display
	 */
	protected void onListDataReceived(List<? extends SongboxListItemInfo> info) {
		// Results arriving while paused are dropped entirely, including the refresh-complete call
		// at the end.
		if (mIsCancelled)
			return;

		if (mInfo == null) {
			// The unchecked cast relies on every element being a SongboxListItemInfo.
			mInfo = (List<SongboxListItemInfo>) info;
		} else if (info != null) {
			// Later results go to the front, then the whole list is put in natural order. For
			// example, existing [A, B] plus new [C] becomes [C, A, B] before sorting. No duplicate
			// rows are removed here.
			mInfo.addAll(0, info);
			Collections.sort(mInfo);
		}

		if (mInfo != null) {
			// An empty list shows the friend finder instead of rows. The mode is set only when it
			// changes, so repeated results don't redo the UI switch.
			if (mInfo.isEmpty()) {
				if (getListViewMode() != ListViewMode.FRIEND_FINDER)
					setListViewMode(ListViewMode.FRIEND_FINDER);
			} else {
				if (getListViewMode() != ListViewMode.NORMAL)
					setListViewMode(ListViewMode.NORMAL);
				// The adapter is created only once; later merges change mInfo and notify it.
				if (getListAdapter() == null) {
					ListAdapter adp = createListAdapter(mInfo);
					setListAdapter(adp);
				} else if (getListAdapter() instanceof BaseAdapter) {
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				}
			}
		} else {
			// Reached only when no list has ever been received and this result is null too.
			Log.d("Songbox - error getting data from the backend");
			showCommunicationError(false);
		}

		// The refresh header is closed on every non-cancelled result, whether it was data, empty
		// or an error.
		if (getListView() instanceof PullToRefreshListView) {
			((PullToRefreshListView) getListView()).onRefreshComplete();
		}
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		// Headers are added before super.setListAdapter, since older ListView versions accept
		// header views only before an adapter is set.
		if (adapter != null) {
			if (getListView() instanceof PullToRefreshListView)
				((PullToRefreshListView) getListView()).addRefreshHeader();
			if (!(adapter instanceof FriendFinderAdapter)
					&& mListHeaderView == null) {
				mListHeaderView = LayoutInflater.from(this).inflate(
						R.layout.friend_finder_net_item, null, false);
				prepareNetworkSelector(mListHeaderView);
				getListView().addHeaderView(mListHeaderView);
			}
		} else {
			// A null adapter removes both the refresh header and the network-selector header.
			if (getListView() instanceof PullToRefreshListView)
				((PullToRefreshListView) getListView()).removeRefreshHeader();
			if (mListHeaderView != null)
				getListView().removeHeaderView(mListHeaderView);
		}

		super.setListAdapter(adapter);
	}

	@Override
	protected void onLoggedIn() {
		super.onLoggedIn();
		// After login the screen starts over from the cache, as on a fresh creation.
		setListViewMode(ListViewMode.PROGRESS);
		retrieveDataFromCache();
	}

    /**
     * The cache load runs on creation and after login; the network load runs on pull-to-refresh.
     */
    public abstract UserTask<?,?, ?> retrieveDataFromCache();

    protected abstract UserTask<?,?, ?> retrieveData();

	protected abstract SongboxCache getCacheObject();
	protected abstract ListAdapter createListAdapter(List<? extends SongboxListItemInfo> info);
	protected abstract String getEmptyText();
	protected abstract String getActivityTag();

	protected void setListViewMode(ListViewMode mode) {
		// The mode is recorded before any view change, so getListViewMode reports it even when the
		// layout lacks the affected views.
		mMode = mode;
		switch (mode) {
		case PROGRESS:
			hideFriendFinderAndLoginUi();
			showProgress(true);
			break;
		case FRIEND_FINDER:
			showProgress(false);
			showFriendFinderUi();
			break;
		case LOGIN:
			showProgress(false);
			showLoginUi();
			break;
		case NORMAL:
			showProgress(false);
			hideFriendFinderAndLoginUi();
			break;
		}
	}

	protected void showProgress(boolean visible) {
		View progressZone = findViewById(R.id.progress_zone);
        if (progressZone != null) {
            // INVISIBLE rather than GONE keeps the progress area's space in the layout.
            progressZone.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
	}

	protected void showLogin(boolean visible) {
		// Hiding uses the shared method that also hides the friend-finder UI.
		if (visible)
			showLoginUi();
		else
			hideFriendFinderAndLoginUi();
	}

	protected void showFriendFinder(boolean visible) {
		if (visible)
			showFriendFinderUi();
		else
			hideFriendFinderAndLoginUi();
	}

	protected ListViewMode getListViewMode() {
		return mMode;
	}

	/**
	 * The row is changed before the server answers. The caches are then updated on the calling
	 * thread and the request is sent. A failed request is only logged, and nothing here reverts
	 * the row or the caches.
	 */
	protected void handleLikeClick(Button b, final CompoundButton cb,
			final boolean isChecked) {

		Object obj = b.getTag();
		final SongboxListItemInfo slii = ((SongboxListItemInfo) obj);
		obj = cb.getTag();
		// The "history_id" value identifies the play in both caches and in the server request.
		final String historyId = (String) ((IBaseInfo) obj).getBaseInfo().get(
				"history_id");

		Log.d("SongboxActivity Abs - like clicked for " + historyId
				+ " Like is " + isChecked);

		slii.setLiked(isChecked);

		// update the displayed item, then the local caches
		final User user = User.getInstance(this);
		if (isChecked) {
			// The screen-name and uuid lists are kept in step, entry i of one matching entry i of
			// the other, because goToLikeListActivity reads them by shared index.
			slii.getLikeUsers().add(user.getScreenName());
			slii.getLikeUuids().add(user.getUuid());
		} else {
			slii.getLikeUsers().remove(user.getScreenName());
			slii.getLikeUuids().remove(user.getUuid());
		}

		updateCachedItemLike(this, historyId, isChecked);

		// The event name is picked from the new state and the row kind. For example, a like on a
		// single row logs "single_like_twobble", and an unlike on a grouped row logs
		// "group_unlike_twobble".
		if (isChecked) {
			if (slii.isSingleListItem())
				TwAnalytics.getInstance().logSimpleEvent(this, getCodeName(),
						"single_like_twobble");
			else
				TwAnalytics.getInstance().logSimpleEvent(this, getCodeName(),
						"group_like_twobble");
		} else {
			if (slii.isSingleListItem())
				TwAnalytics.getInstance().logSimpleEvent(this, getCodeName(),
						"single_unlike_twobble");
			else
				TwAnalytics.getInstance().logSimpleEvent(this, getCodeName(),
						"group_unlike_twobble");
		}

		CommentPlayHistoryTask task = new CommentPlayHistoryTask() {
			@Override
			public void onResults(Integer statusCode) {
				if (isCanceled())
					return;

				// Status 0 is success and calls onLikeUpdateCompleted. Any other code is only
				// logged.
				switch (statusCode) {
				case 0:
					Log.d("SongboxActivityAbs - Successfully Commented play history ID "
							+ historyId);

					if (!mIsCancelled)
						onLikeUpdateCompleted(isChecked, cb);
					break;
				default:
					Log.d("SongboxActivtiyAbs - Could not comment play history ID "
							+ historyId + " error code " + statusCode);
					break;
				}
			}
		};

		// The request carries the user, API key and secret, the history id and the new like state.
		task.execute(new CommentPlayHistoryRequest[] { new CommentPlayHistoryRequest(
				User.getInstance(this), AbsAppConfigSettings.getInstance()
						.getApiKey(), AbsAppConfigSettings.getInstance()
						.getApiSecret(), historyId, true, isChecked, null) });

		// Redraws the visible rows so the new like state shows at once, without waiting for the
		// server.
		getListView().invalidateViews();
	}

	/**
	 * Called only after a successful server reply while the screen is not paused. The base does
	 * nothing.
	 */
	protected void onLikeUpdateCompleted(boolean likePending,
			CompoundButton compoundButton) {
		// override to respond to like operation
	}

	/**
	 * Update the like data for the history item with the given ID in the Feed
	 * cache.
	 * 
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private static void updateFeedCacheLike(Context ctx, String historyId,
			final boolean isChecked) throws ClassNotFoundException, IOException {
		// update the local cache here
		SongboxCache cache = new SongboxFeedCache();

		Cursor c = null;
		SQLiteDatabase db = cache.getDb(ctx, false);
		try {
			final User user = User.getInstance(ctx);

			// The feed cache is keyed by playback_id, and the id is quoted with sqlEscapeString
			// before going into the selection. Only the first matching row is changed, and with no
			// match nothing happens.
			c = cache.getElementsCursor(db, "playback_id="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(historyId)),
					null, null, null);
			Freezer<SongboxListItemInfo> f = new Freezer<SongboxListItemInfo>();
			if (c.moveToFirst()) {
				int dataName = c.getColumnIndex("data");
				byte[] data = c.getBlob(dataName);
				// The row's "data" blob is thawed into the item, changed, and written back through
				// replaceElement.
				SongboxListItemInfo item = f.thaw(data);
				item.setLiked(isChecked);
				if (isChecked) {
					// The contains checks keep a repeated like from adding the same user twice to
					// the stored lists.
					if (!item.getLikeUsers().contains(user.getScreenName())) {
						item.getLikeUsers().add(user.getScreenName());
					}
					if (!item.getLikeUuids().contains(user.getUuid())) {
						item.getLikeUuids().add(user.getUuid());
					}
				} else {
					item.getLikeUsers().remove(user.getScreenName());
					item.getLikeUuids().remove(user.getUuid());
				}
				cache.replaceElement(ctx, item, false);
			}

		} finally {
			// Cursor and database are closed even when thawing or writing throws.
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
	}

	/**
	 * Update the like data for the history item with the given ID in the Active
	 * cache.
	 * 
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private static void updateActiveCacheLike(Context ctx, String historyId,
			final boolean isChecked) throws ClassNotFoundException, IOException {
		// update the local cache here
		SongboxCache cache = new ActiveSongboxCache();

		Cursor c = null;
		SQLiteDatabase db = cache.getDb(ctx, false);
		try {
			final User user = User.getInstance(ctx);

			// Same steps as the feed-cache update, but the active cache is keyed by twobble_id and
			// matched against the same history id.
			c = cache.getElementsCursor(db, "twobble_id="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(historyId)),
					null, null, null);
			Freezer<SongboxListItemInfo> f = new Freezer<SongboxListItemInfo>();
			if (c.moveToFirst()) {
				int dataName = c.getColumnIndex("data");
				byte[] data = c.getBlob(dataName);
				SongboxListItemInfo item = f.thaw(data);
				item.setLiked(isChecked);
				if (isChecked) {
					if (!item.getLikeUsers().contains(user.getScreenName())) {
						item.getLikeUsers().add(user.getScreenName());
					}
					if (!item.getLikeUuids().contains(user.getUuid())) {
						item.getLikeUuids().add(user.getUuid());
					}
				} else {
					item.getLikeUsers().remove(user.getScreenName());
					item.getLikeUuids().remove(user.getUuid());
				}
				cache.replaceElement(ctx, item, false);
			}

		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
	}

	/**
	 * Update the like data for the history item with the given ID in all local
	 * caches.
	 */
	public static void updateCachedItemLike(Context ctx, String historyId,
			boolean isChecked) {
		try {
			Log.d("SongboxActivityAbs - ATTMEPTING TO UPDATE LIKE DATA");
			// The feed cache is updated first. If it throws, the active cache is left unchanged,
			// because the exception skips the second call and is only logged.
			updateFeedCacheLike(ctx, historyId, isChecked);
			updateActiveCacheLike(ctx, historyId, isChecked);
		} catch (IOException e) {
			Log.e("Songbox - Could not update liked item in local cache ", e);
		} catch (ClassNotFoundException e) {
			Log.e("Songbox - Could not update liked item in local cache ", e);
		}
	}

	/**
	 * Handle a popup menu item click by running the matching action
	 */
	protected void handleMenuItemClick(int itemId, final View view) {

		Intent intent;

		// The menu's anchor view must be tagged with the row's SongboxListItemInfo.
		SongboxListItemInfo slii = (SongboxListItemInfo) view.getTag();
		switch (itemId) {
		case MENU_ADD_PLAYLIST:
			final PlaylistSelectionDialog playList = new PlaylistSelectionDialog(
					this);
			// Playlist ids are read before the dialog opens. In the click handler, index 0 is
			// treated as the create-new choice and any other index is used directly into this
			// array, so the dialog rows must line up with it.
			final int playlistIds[] = MediaStoreUtils.getPlaylistIds(this);

			// A one-element array is used because the playlist call takes a list of song ids. This
			// entry is offered only when the device lookup found the song (id > 0).
			final int finalId[] = { MediaStoreUtils.getSongIdFromTitleArtist(
					this, slii.getSong().title, slii.getSong().artist) };

			playList.prepare(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int which) {

					if (which > 0) {
						MediaStoreUtils.addSongsToPlaylist(
								SongboxActivityAbs.this, finalId,
								playlistIds[which]);
					} else {
						CreatePlaylistDialog cpd = new CreatePlaylistDialog(
								SongboxActivityAbs.this);
						cpd.prepare(SongboxActivityAbs.this,
								new CreatePlaylistDialog.OnCreatePlaylist() {
									@Override
									public void createPlaylist(String name) {
										// A new playlist is created under the typed name and the
										// song is added to it right away.
										final int playlistId = MediaStoreUtils
												.createPlaylist(
														SongboxActivityAbs.this,
														name);
										MediaStoreUtils.addSongsToPlaylist(
												SongboxActivityAbs.this,
												finalId, playlistId);
									}
								});
						cpd.show();
					}

				}
			});
			playList.show();

			break;
		case MENU_FIND_LYRICS:
			Bundle b = new Bundle();
			// The lyrics search screen gets artist and title in a SearchRequest under
			// "searchrequest".
			b.putParcelable(
					"searchrequest",
					new LyricsSearchActivity.SearchRequest(slii.getSong().artist,
							slii.getSong().title, null));
			((ActivityController) getParent()).setCurActivity(
					"search_lyrics_results", b, false);
			break;
		case MENU_WATCH_VIDEO:
			Bundle args = new Bundle();
			args.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_TITLE,
					slii.getSong().title);
			args.putString(AbsGeneralVideoResultsActivity.KEY_SEARCH_ARTIST,
					slii.getSong().artist);
			((ActivityController) getParent()).setCurActivity("video_results",
					args, false, false, true);
			break;
		case MENU_CREATE_RADIO:
			ExternalRadioAppHelper helper = new ExternalRadioAppHelper(this,
					null, slii.getSong().artist, slii.getSong().title);
			helper.startMakeRadioApp(this);
			break;

		case MENU_GET_INFO:
			// The song id comes from the same device lookup, and the item is offered only when
			// that lookup found a match.
			intent = new Intent(this, SongActivity.class);
			int songId = MediaStoreUtils.getSongIdFromTitleArtist(this,
					slii.getSong().title, slii.getSong().artist);
			intent.putExtra("com.pelvazo.lyricplayer.android.tageditor.activity.song_id", songId);
			startActivity(intent);
			break;
		case MENU_MAP:
			goToMaps(slii.getSong());
			break;
		case MENU_BUY:
			break;
		case MENU_PREVIEW:
			ListenersTool.showSongPreview(this, slii.getSong());
			break;
		}

	}
	
	protected void goToProfile(String uuid, String name) {
		ListenerProfileInfo lpi = new ListenerProfileInfo();
		lpi.setUserName(name);
		lpi.setUuid(uuid);
		UserProfileActivity.showFor((ActivityController) getParent(), lpi);
	}

	protected void goToMaps(Song song) {
		User u = User.getInstance(this);
		ListenerProfileInfo currentUser = u.getListenerProfile(this);

		ListenerSong ls = new ListenerSong(song);
		// The current user's profile gets this song as its recent song before the map opens for
		// that song and user.
		currentUser.setRecentSong(ls);
		DiscoverMapActivity.showInCurTabFor((SmpTabbedActivity) getParent(),
				song, currentUser);

	}

	/**
	 * The device lookup by title and artist picks the entries. For example, a song not on the
	 * device (id below 1) gets find lyrics, watch video, map and preview, but no playlist or info.
	 * A matched song gets playlist and info instead of preview.
	 */
	protected ArrayList<PopupMenuItem> getPopupMenuItems(SongboxListItemInfo slii) {
		String artist = slii.getSong().artist;
		String title = slii.getSong().title;
		int songId = MediaStoreUtils
				.getSongIdFromTitleArtist(this, title, artist);

		ArrayList<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
		if (songId > 0) {
			items.add(new PopupMenuItem(MENU_ADD_PLAYLIST,
					R.string.add_to_playlist));
		}
		items.add(new PopupMenuItem(MENU_FIND_LYRICS, R.string.find_lyrics));
		items.add(new PopupMenuItem(MENU_WATCH_VIDEO,
				R.string.watch_music_video));

		// The radio entry is added only when that mode check passes.
		if (VerizonUtils.isVerizonMode(this)) {
			items.add(new PopupMenuItem(MENU_CREATE_RADIO,
					R.string.create_radio_station));
		}

		if (songId > 0) {
			items.add(new PopupMenuItem(MENU_GET_INFO, R.string.get_info));
		}

		items.add(new PopupMenuItem(MENU_MAP, R.string.map_this_song));

		if (songId < 1) {
			items.add(new PopupMenuItem(MENU_PREVIEW, R.string.preview));
		}

		return items;
	}

	@Override
	protected void showFriendFinderActivity(String network) {
		Bundle b = new Bundle();
		// The chosen network name is passed under "network" to the friend finder screen.
		b.putString("network", network);
		((ActivityController) getParent()).setCurActivity(
				"listeners_friend_finder", b, false);
	}

	protected void showCommunicationError(final boolean goBack) {
		// Nothing is shown while paused. If goBack is false, OK just closes the refresh header; if
		// true, it navigates back.
		if (mIsCancelled)
			return;
		new AlertDialog.Builder(this)
				.setMessage(R.string.communications_error)
				.setTitle(R.string.pelvazo)
				.setPositiveButton(R.string.ok,
						goBack ? new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (!mIsCancelled)
									((ActivityController) (getParent()))
											.goBack();
							}
						} : new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (!mIsCancelled
										&& getListView() instanceof PullToRefreshListView) {
									((PullToRefreshListView) getListView())
											.onRefreshComplete();
								}
							}
						}).create().show();
	}

	/**
	 * Retrieve the list backing data
	 */
	protected List<SongboxListItemInfo> getBackingData() {
		// This is the live list shared with the adapter, not a copy, and it is null before the
		// first result.
		return mInfo;
	}

	protected android.view.View.OnClickListener getNewMenuClickListener() {
		// A new listener is built on each call. Each click counts a usage, builds the menu from
		// the tagged row, and passes the chosen id back as an int with the same view.
		return new android.view.View.OnClickListener() {
			@Override
			public void onClick(final View view) {

                UserSession.incMoreUsageCount(SongboxActivityAbs.this, getCodeName());

                SongboxListItemInfo slii = (SongboxListItemInfo) view.getTag();

                ArrayList<PopupMenuItem> items = getPopupMenuItems(slii);

                PopupMenuDialog dlg = new PopupMenuDialog(
                        SongboxActivityAbs.this, view, items,
                        new PopupMenuDialog.OnPopUpMenuItemSelectedListener() {
                            @Override
                            public void onPopUpMenuItemSelected(long id) {
                                handleMenuItemClick((int) id, view);
                            }
                        });

                dlg.show();
            }

		};
	}

	protected void goToLikeListActivity(SongboxListItemInfo slii) {
		if (slii != null) {

			Bundle b = new Bundle();
			Bundle b2 = new Bundle();
			// State is saved with the parent under this tag so onCreate can find it through
			// getExternalDataBundleFor when the user returns.
			onChildSaveInstanceState(b2);
			((SmpTabbedActivity) this.getParent()).setExternalDataBundleFor(
					this.getActivityTag(), b2);

			ArrayList<StandardListItemInfo> items = new ArrayList<StandardListItemInfo>();
			// One row is built per like. Both like lists must hold at least getLikeCount entries,
			// and index i of each describes the same user.
			for (int i = 0; i < slii.getLikeCount(); i++) {
				final SongboxListItemInfo sili = new SongboxListItemInfo();

				// user profile pic
				final SecureUrlBuilder sub = new SecureUrlBuilder(
						User.getInstance(this), AbsAppConfigSettings
								.getInstance().getApiKey(),
						AbsAppConfigSettings.getInstance().getApiSecret(),
						UrlServiceApi.API_URL_GET_PROFILE_PIC);
				sub.append("uuid", slii.getLikeUuids().get(i));

				sili.getTextItems().put(android.R.id.title,
						slii.getLikeUsers().get(i));
				sili.getBaseInfo().put(FriendFoundListAdapter.KEY_UUID,
						slii.getLikeUuids().get(i));
				sili.getBaseInfo().put(FriendFoundListAdapter.KEY_AVATAR,
						sub.getSecureUrl());
				items.add(sili);
			}

			b.putParcelableArrayList(KEY_LIST_ITEMS, items);
			b.putParcelable("song", slii.getSong());
			b.putString("song_history_id",
					(String) slii.getBaseInfo().get("history_id"));
			b.putString("song_timestamp", slii.getFormattedTime());
			b.putString("calling_tag", getActivityTag());

			b.putBoolean("song_liked", slii.isLiked());

			((ActivityController) getParent()).setCurActivity(
					"show_all_like_users", b, false);
		}
	}

	protected void goToCommentActivity(SongboxListItemInfo slii,
			boolean autoShowKeyboard) {

		Bundle b2 = new Bundle();
		// The same state save as for the like list, so returning restores this screen.
		onChildSaveInstanceState(b2);
		((SmpTabbedActivity) this.getParent()).setExternalDataBundleFor(
				this.getActivityTag(), b2);

		ArrayList<StandardListItemInfo> items = new ArrayList<StandardListItemInfo>();

		final List<String> comments = slii.getComments();
		final List<String> commenterUuids = slii.getCommentUserUuids();
		final List<String> commenterHandles = slii.getCommentUserNames();
		final List<String> commentTimes = slii.getCommentTimes();

		// The row count comes from the commenter uuid list, so the comment, name and time lists
		// must each hold at least that many entries, matched by index.
		final int sz = slii.getCommentUserUuids().size();
		for (int i = 0; i < sz; i++) {
			final StandardListItemInfo sili = new StandardListItemInfo();

			sili.getBaseInfo().put("commenter_handle", commenterHandles.get(i));
			sili.getBaseInfo().put("commenter_uuid", commenterUuids.get(i));
			sili.getBaseInfo().put("comment_text", comments.get(i));
			sili.getBaseInfo().put("comment_times", commentTimes.get(i));

			sili.getTextItems()
					.put(android.R.id.title, commenterHandles.get(i));
			sili.getTextItems().put(android.R.id.text1, comments.get(i));
			items.add(sili);
		}

		Bundle b = new Bundle();
		b.putParcelableArrayList(KEY_LIST_ITEMS, items);
		b.putString("song_timestamp", slii.getFormattedTime());
		b.putParcelable("song", slii.getSong());
		b.putBoolean("song_liked", slii.isLiked());
		b.putString("song_history_id",
				(String) slii.getBaseInfo().get("history_id"));
		b.putBoolean("auto_show_keyboard", autoShowKeyboard);
		b.putString("calling_tag", getActivityTag());

		((ActivityController) getParent()).setCurActivity("song_comments", b,
				false);

	}

	/**
	 * Both getters return the single shared instance, not a new listener.
	 */
	protected CompoundButton.OnCheckedChangeListener getLikeButtonListener() {
		return mLikeButtonListener;
	}

	protected android.view.View.OnClickListener getCommentButtonListener() {
		return mCommentButtonListener;
	}

	/**
	 * The base saves nothing. Subclasses fill the bundle that goToLikeListActivity and
	 * goToCommentActivity store and that restoreState later receives.
	 */
	@Override
	public void onChildSaveInstanceState(Bundle b) {
		// Here, the activity is expected to save its state in order to restore
		// it later on.
	}

	@Override
	public Object onChildRetainObject() {
		return onRetainNonConfigurationInstance();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Async results and dialog callbacks are allowed to touch the UI again.
		mIsCancelled = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsCancelled = true;
	}

	/**
	 * Set in onCreate from the extras or the restored bundle; otherwise it stays null.
	 */
	public String getTwobbleId() {
		return mTwobbleId;
	}
}
