/*
 * Builds and keeps the dashboard header data: a DashboardInfo snapshot restored from and saved to
 * the instance Bundle, filled by background tasks (library counts, radio favorites, a random
 * song), by the user-profile cache and by news broadcasts. Each source has a start/stop pair and a
 * field that holds the running job, so each start call runs at most one job of its kind and the
 * field is cleared on completion or stop. After each partial update is merged into mInfo, the
 * HeadScreen is asked to refresh. initInfoView wires clicks once per view, and tuneInfoView then
 * maps mInfo onto visibilities and counters.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MPDStatus;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.receiver.SyncBroadcastReceiver;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.community.external.PostFragment;
import com.pelvazo.lyricplayer.android.library.AlbumsListActivity;
import com.pelvazo.lyricplayer.android.library.ArtistsListActivity;
import com.pelvazo.lyricplayer.android.library.SongsListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;
import com.pelvazo.lyricplayer.android.listeners.FansActivity;
import com.pelvazo.lyricplayer.android.listeners.MusesActivity;
import com.pelvazo.lyricplayer.android.listeners.songbox.NewsActivity;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.ui.LyricArtComposer;
import com.pelvazo.lyricplayer.android.profile.ViewPagerFragmentProfile;
import com.pelvazo.lyricplayer.android.radio.shoutcast.FavoritesListActivity;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastMainActivity;
import com.pelvazo.lyricplayer.android.service.NotificationService;
import com.pelvazo.lyricplayer.android.visualizer.PlayingIndicatorView;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Helper for the Dashboard screen
 */
class DashboardHelper {

	/**
	 * A view with a header info: user's name, playing mode, etc.
	 */
	interface HeadScreen {

		/**
		 * Get the helper
		 */
		DashboardHelper getHelper();

		/**
		 * Get the fragment
		 */
		Fragment getFragment();

		/**
		 * Is this UI resumed?
		 */
		boolean isResumed();
		
		/**
		 * Does this UI have a non-null view?
		 */
		boolean hasUi();

		/**
		 * Update UI in response to the changes in the dashboard data
		 */
		void updateInfoUi();

		/**
		 * Update the news feed
		 */
		void updateFeedList();
		
	}

	/**
	 * Bundle keys are prefixed with this class's canonical name, which keeps them apart from keys
	 * stored under other names in the same Bundle.
	 */
	private static final String KEY_BASE = DashboardHelper.class.getCanonicalName();
	
	/**
	 * mInfo is parceled under this key in onSaveInstanceState and read back under it in the
	 * constructor.
	 */
	private static final String KEY_INFO = KEY_BASE + ".info";

	/**
	 * Source of the context, user, caches, navigator and analytics; the background tasks copy only
	 * its application context.
	 */
	private final MainTabbedActivity mActivity;
	
	/**
	 * Gets the refresh callbacks and is asked whether a view exists (hasUi) or the screen is
	 * resumed (isResumed).
	 */
	private final HeadScreen mHeadScreen;

	/**
	 * Info to show on the screen
	 */
	DashboardInfo mInfo;

	/**
	 * Broadcast receiver for the notification responses
	 */
	private SyncBroadcastReceiver mReceiverNews;

	/**
	 * A task that loads library info
	 */
	private TaskLoadLibraryInfo mTaskLoadLibraryInfo;

	/**
	 * A task that loads radio info
	 */
	private TaskLoadRadioInfo mTaskLoadRadioInfo;

	/**
	 * A task that loads profile info
	 */
	private Cancellable mTaskLoadProfileInfo;

	/**
	 * A task that loads a song's info
	 */
	private TaskLoadSongInfo mTaskLoadSongInfo;

	/**
	 * How many threads do we want?
	 */
	private static final int THREAD_COUNT = 1;

	/**
	 * How many tasks in a queue before rejections?
	 */
	private static final int WORK_QUEUE_CAPACITY = 128;

	/**
	 * Thread pool executor
	 */
	private static final Executor THREAD_POOL_EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor(
		"DashboardHelper", THREAD_COUNT, WORK_QUEUE_CAPACITY);

	/**
	 * Create a new helper
	 */
	public DashboardHelper(MainTabbedActivity activity, HeadScreen headScreen, Bundle icicle) {
		// mActivity and mHeadScreen are final, so this constructor is the only place they are set.
		super();
		mActivity = activity;
		mHeadScreen = headScreen;
		// icicle is null on first creation; when it is present the parcelable may still be
		// missing.
		if (icicle != null) {
			mInfo = (DashboardInfo) icicle.getParcelable(KEY_INFO);
		}
		// Both cases above fall back to a fresh DashboardInfo, so the rest of the class reads
		// mInfo without null checks.
		if (mInfo == null) {
			mInfo = new DashboardInfo();
		}
	}

	/**
	 * Save instance state
	 */
	public void onSaveInstanceState(Bundle outState) {
		// outState must be non-null; the current snapshot is stored whole, loaded flags and counts
		// included.
		outState.putParcelable(KEY_INFO, mInfo);
	}

	/**
	 * If logged in, start listening to a news
	 */
	public void startListeningToNews() {
		Log.d("DashboardHelper::startListeningToNews:");
		// A non-null receiver doubles as the "already listening" flag, so a repeated call does not
		// register a second receiver or start the service again.
		if (mReceiverNews != null) {
			Log.d("DashboardHelper::startListeningToNews: in progress");
			return;
		}
		// News is tied to a user UUID; updateLoggedInInfo calls this method again once a login is
		// detected.
		if (!mInfo.isLoggedIn()) {
			Log.d("DashboardHelper::startListeningToNews: not logged in");
			return;
		}
		// Without a view nothing starts here, so a caller must call again once the UI exists.
		if (!mHeadScreen.hasUi()) {
			Log.d("DashboardHelper::startListeningToNews: no view");
			return;
		}

		// The response arrives as the "response" parcelable extra; any exception, including a
		// failed cast, is logged and swallowed, so one bad broadcast does not escape onReceive.
		mReceiverNews = new SyncBroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					NewsNotifierResponse news = (NewsNotifierResponse) intent.getParcelableExtra("response");
					onNewsReceived(news);
				} catch (Exception ex) {
					Log.e("DashboardHelper::startListeningToNews::onReceive: failed", ex);
				}
			}
		};
		// Matching needs both this action and a category equal to the app's package name.
		IntentFilter filter = new IntentFilter("com.pelvazo.lyricplayer.android.NOTIFICATION_RESPONSE");
		filter.addCategory(mActivity.getPackageName());
		// The receiver is registered before the service is started, so a response sent as soon as
		// the service runs can already be caught.
		mReceiverNews.register(mActivity, filter);
		NotificationService.start(mActivity, false, false);
	}

	/**
	 * Stop listening to a news
	 */
	public void stopListeningToNews() {
		// Nulling the receiver re-arms startListeningToNews; the service is stopped only when this
		// helper had started listening.
		if (mReceiverNews != null) {
			mReceiverNews.unregister(mActivity);
			mReceiverNews = null;
			NotificationService.stop(mActivity);
		}
	}
	
	/**
	 * A response has arrived
	 */
	private void onNewsReceived(NewsNotifierResponse response) {
		Log.d("DashboardHelper::onNewsReceived: all.cnt=" + ((response != null) ? response.getAllCount() : 0));
		// Responses that arrive after logout are dropped, so no count or home notification appears
		// for a signed-out user.
		if (!mInfo.isLoggedIn()) {
			Log.d("DashboardHelper::onNewsReceived: no user logged in");
			return;
		}
		if (response == null) {
			Log.d("DashboardHelper::onNewsReceived: no response");
			return;
		}
		// Drops responses for another UUID, for example one still in flight for the previous
		// account after a user switch; TextUtils.equals treats two nulls as equal.
		if (!TextUtils.equals(mInfo.mUuid, response.getUuid())) {
			Log.d("DashboardHelper::onNewsReceived: got data from differen UUID[" + response.getUuid() + "] mine[" + mInfo.mUuid + "]");
			return;
		}
		
		// Updates go through a partial DashboardInfo that carries only the news count;
		// applyNewsInfo merges it into the shared snapshot, the same pattern every other source
		// uses.
		DashboardInfo newInfo = new DashboardInfo();
		newInfo.mNewsCount = response.getAllCount();
		mInfo.applyNewsInfo(newInfo);
		mHeadScreen.updateInfoUi();
		// The home notification is shown after the header refresh, from the same response.
		NotificationUtilities.showHomeNotification(mActivity, response, true);
	}

	/**
	 * Stop loading library info
	 */
	public void stopLoadingLibraryInfo() {
		// cancel(false) asks the task to stop, and disconnectFromOwner nulls its back-reference,
		// so a late onPostExecute cannot call into this helper; clearing the field lets a later
		// start create a new task.
		if (mTaskLoadLibraryInfo!= null) {
			mTaskLoadLibraryInfo.cancel(false);
			mTaskLoadLibraryInfo.disconnectFromOwner();
			mTaskLoadLibraryInfo = null;
		}
	}

	/**
	 * Start/continue loading of the library info
	 */
	public void startLoadingLibraryInfo() {
		Log.d("DashboardHelper::startLoadingLibraryInfo:");
		// A task already in the field means "continue": the pending result will still be applied,
		// so no duplicate is queued.
		if (mTaskLoadLibraryInfo != null) {
			Log.d("DashboardHelper::startLoadingLibraryInfo: in progress");
			return;
		}
		mTaskLoadLibraryInfo = new TaskLoadLibraryInfo(this);
		// Runs on the shared executor set up with THREAD_COUNT of 1, so the library, radio and
		// song tasks of this class wait for each other there.
		mTaskLoadLibraryInfo.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	/**
	 * The task has completed
	 */
	private void onLoadingLibraryInfoCompleted(DashboardInfo info) {
		Log.d("DashboardHelper::onLoadingLibraryInfoCompleted: ok=" + (info != null) +
			" song.cnt=" + ((info != null) ? info.mSongCount : 0) +
			" album.cnt=" + ((info != null) ? info.mAlbumCount : 0) +
			" artist.cnt=" + ((info != null) ? info.mArtistCount : 0));
		// The field is cleared before the null check, so a later start can retry even after a
		// failure.
		mTaskLoadLibraryInfo = null;
		// info is null when the task delivered no result or a result without data; mInfo is then
		// left unchanged and the library row keeps its progress view.
		if (info == null) {
			Log.d("DashboardHelper::onLoadingLibraryInfoCompleted: failed");
			return;
		}
		mInfo.applyLibraryInfo(info);
		mHeadScreen.updateInfoUi();
	}

	/**
	 * Stop loading radio info
	 */
	public void stopLoadingRadioInfo() {
		// Same stop sequence as for the library task: cancel, detach the owner, clear the field.
		if (mTaskLoadRadioInfo!= null) {
			mTaskLoadRadioInfo.cancel(false);
			mTaskLoadRadioInfo.disconnectFromOwner();
			mTaskLoadRadioInfo = null;
		}
	}

	/**
	 * Start/continue loading of the radio info
	 */
	public void startLoadingRadioInfo() {
		Log.d("DashboardHelper::startLoadingRadioInfo:");
		// A queued or running radio task is reused rather than duplicated.
		if (mTaskLoadRadioInfo != null) {
			Log.d("DashboardHelper::startLoadingRadioInfo: in progress");
			return;
		}
		mTaskLoadRadioInfo = new TaskLoadRadioInfo(this);
		mTaskLoadRadioInfo.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	/**
	 * The task has completed
	 */
	private void onLoadingRadioInfoCompleted(DashboardInfo info) {
		Log.d("DashboardHelper::onLoadingRadioInfoCompleted: ok=" + (info != null) +
			" fav.cnt=" + ((info != null) ? info.mRadioFavoriteCount : 0));
		// Cleared first so a failed load can be retried by the next start call.
		mTaskLoadRadioInfo = null;
		if (info == null) {
			Log.d("DashboardHelper::onLoadingRadioInfoCompleted: failed");
			return;
		}
		mInfo.applyRadioInfo(info);
		mHeadScreen.updateInfoUi();
	}

	/**
	 * User logged in or logged out
	 */
	public void updateLoggedInInfo() {
		// Compares the current user against the stored UUID and restarts the user-bound jobs only
		// when login status changes.
		Log.d("DashboardHelper::updateLoggedInInfo:");
		
		DashboardInfo newInfo = new DashboardInfo();
		
		// Only a verified user's UUID is copied; otherwise newInfo keeps the UUID a new
		// DashboardInfo starts with.
		User user = mActivity.getUser_2();
		if (user.isVerified()) {
			newInfo.mUuid = user.getUuid();
		}
		
		// applyLoggedInInfo returns true when the merge changed the logged-in state; repeated
		// calls with the same user then do nothing.
		if (mInfo.applyLoggedInInfo(newInfo)) {
			// Logging status has changed
			stopLoadingProfileInfo();
			stopListeningToNews();
			mHeadScreen.updateInfoUi();
			mHeadScreen.updateFeedList();
			// The jobs restart only for a logged-in user, after the UI has been refreshed for the
			// new state.
			if (mInfo.isLoggedIn()) {
				startLoadingProfileInfo();
				startListeningToNews();
			}
		}
	}

	/**
	 * Stop loading profile info
	 */
	public void stopLoadingProfileInfo() {
		// The cache request is cancelled through its Cancellable handle, and the field is cleared
		// so a new request can be made.
		if (mTaskLoadProfileInfo != null) {
			mTaskLoadProfileInfo.cancel();
			mTaskLoadProfileInfo = null;
		}
	}

	/**
	 * Start/continue loading of the proile info
	 */
	public void startLoadingProfileInfo() {
		Log.d("DashboardHelper::startLoadingProfileInfo:");
		// The profile request is keyed by mInfo.mUuid, so it needs a logged-in state.
		if (!mInfo.isLoggedIn()) {
			Log.d("DashboardHelper::startLoadingProfileInfo: not logged in");
			return;
		}
		if (mTaskLoadProfileInfo != null) {
			Log.d("DashboardHelper::startLoadingProfileInfo: in progress");
			return;
		}
		
		// The cache returns a Cancellable handle; the handler below clears the field in
		// onStopLoad, which re-arms this method for the next call.
		mTaskLoadProfileInfo = mActivity.getDataCache().getUserProfileCache().getUserProfile(
			new UserId(mInfo.mUuid, null), new CacheDataHandler<ListenerProfileInfo>() {
				
			@Override public void onStartLoad() {
			}
			
			// Clearing here, not in onCacheDataReady, also re-arms the loader after an error.
			@Override public void onStopLoad() {
				Log.d("DashboardHelper::startLoadingProfileInfo::onStopLoad:");
				mTaskLoadProfileInfo = null;
			}
			
			@Override public void onCacheDataReady(ListenerProfileInfo data) {
				// Only the three profile counters are set; applyProfileInfo merges them into
				// mInfo.
				DashboardInfo newInfo = new DashboardInfo();
				newInfo.mShareCount = data.getShareCount();
				// A negative share count is treated as "not given" and the length of the shares
				// list is used instead: a count of -1 with three shares gives 3, and -1 with a
				// null list gives 0.
				if (newInfo.mShareCount < 0) {
					List<SongboxListItemInfo> shares = data.getShares();
					newInfo.mShareCount = (shares != null) ? shares.size() : 0;
				}
				newInfo.mFanCount = data.getFansCount();
				newInfo.mMuseCount = data.getMusesCount();
				Log.d("DashboardHelper::startLoadingProfileInfo::onCacheDataReady: got:" +
					" share.cnt=" + newInfo.mShareCount +
					" fan.cnt=" + newInfo.mFanCount +
					" muse.cnt=" + newInfo.mMuseCount);
				mInfo.applyProfileInfo(newInfo);
				mHeadScreen.updateInfoUi();
			}
			
			// Errors are only logged; mInfo stays unchanged, so tuneInfoView keeps the profile
			// progress view and no profile counters.
			@Override public void onCacheDataError(
				NetworkDataError err, int httpErrorCode) {
				Log.d("DashboardHelper::startLoadingProfileInfo::onCacheDataError: err=" + err + " err.code=" + httpErrorCode);
			}
		});
	}

	/**
	 * Stop all tasks working in background
	 */
	public void stopInfoTasks() {
		// The news receiver and the song task are not touched here; they have their own stop
		// methods.
		stopLoadingLibraryInfo();
		stopLoadingRadioInfo();
		stopLoadingProfileInfo();
	}

	/**
	 * Player mode has changed
	 */
	public void updatePlayerModeInfo(MPDStatus.MODE mode) {
		Log.d("DashboardHelper::updatePlayerModeInfo: new.mode=" + mode);
		// Only the mode is set on the partial info; tuneInfoView uses it to choose between the two
		// now-playing views.
		DashboardInfo newInfo = new DashboardInfo();
		newInfo.mPlayerMode = mode;
		mInfo.applyPlayerModeInfo(newInfo);
		mHeadScreen.updateInfoUi();
	}

	/**
	 * Stop loading a song's info
	 */
	public void stopLoadingSongInfo() {
		// Same cancel, detach and clear sequence as the other background tasks.
		if (mTaskLoadSongInfo!= null) {
			mTaskLoadSongInfo.cancel(false);
			mTaskLoadSongInfo.disconnectFromOwner();
			mTaskLoadSongInfo = null;
		}
	}

	/**
	 * Try to load a song's info
	 */
	public void startLoadingSongInfo() {
		Log.d("DashboardHelper::startLoadingSongInfo:");
		// Unlike the other loaders, a running song task is replaced, not reused, so the newest
		// request is the one whose result is shown.
		stopLoadingSongInfo();
		mTaskLoadSongInfo = new TaskLoadSongInfo(this);
		mTaskLoadSongInfo.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	/**
	 * The task has completed
	 */
	private void onLoadingSongInfoCompleted(Song song) {
		Log.d("DashboardHelper::onLoadingSongInfoCompleted: song=" + song);
		// A null song still reaches doShowShareUi, which then opens the post screen with no song.
		mTaskLoadSongInfo = null;
		if (song == null) {
			Log.d("DashboardHelper::onLoadingSongInfoCompleted: no song");
		}
		doShowShareUi(song);
	}

	/**
	 * Do show share ui
	 */
	private void doShowShareUi(Song song) {
		// Non-null song: opens the lyric-art composer for the song's context song and logs an
		// "Art" event; null: opens a PostFragment with no song and logs a "Post" event.
		Log.d("DashboardHelper::doShowShareUi: song=" + song);
		if (song != null) {
			LyricArt art = new LyricArt();
			art.setSong(song.getContextSong());
			LyricArtComposer.showFor(mActivity.getScreenNavigator(), null, 0, art, true);
			mActivity.getAnalyticsWrapper().logEvent("Lyric Art", "Action Bar Button", "Art", 0L);
		} else {
			PostFragment dialog = new PostFragment();
			dialog.setArguments((Song) null);
			mActivity.getScreenNavigator().show(dialog);
			mActivity.getAnalyticsWrapper().logEvent("Lyric Art", "Action Bar Button", "Post", 0L);
		}
	}
	
	/**
	 * Start showing share ui
	 */
	public void startShowingShareUi() {
		Log.d("DashboardHelper::startShowingShareUi: ");
		// Cancels any pending random-song load, so an older load cannot open a second share screen
		// after this call.
		stopLoadingSongInfo();
		Song song = mActivity.getPropertyStates().getPropertyStateSong().getValue();
		// A missing or empty current song is treated alike; a random library song is tried only
		// while the screen is resumed.
		if ((song == null) || song.isEmpty()) {
			Log.d("DashboardHelper::startShowingShareUi: no current song");
			song = null;
			if (mHeadScreen.isResumed()) {
				Log.d("DashboardHelper::startShowingShareUi: will try to get random song");
				// The share UI is then shown later from onLoadingSongInfoCompleted, so this path
				// returns without showing anything now.
				startLoadingSongInfo();
				return;
			} else {
				Log.d("DashboardHelper::startShowingShareUi: not in resumed state");
			}
		}
		// Reached with the current song, or with null when not resumed, which opens the post
		// screen at once.
		doShowShareUi(song);
	}
	
	
	/**
	 * Counter view in the header
	 */
	private enum CounterViewDesc {
		/**
		 * Each entry holds a counter TextView id, an optional label TextView id, and the plurals
		 * resource used to word the label for the count.
		 */
		SONG(R.id.dashboard2_info_songs_count, R.id.dashboard2_info_songs_count_label, R.plurals.N_dashboard_songs),
		ALBUM(R.id.dashboard2_info_albums_count, R.id.dashboard2_info_albums_count_label, R.plurals.N_dashboard_albums),
		ARTIST(R.id.dashboard2_info_artists_count, R.id.dashboard2_info_artists_count_label, R.plurals.N_dashboard_artists),
		SHARE(R.id.dashboard2_info_shares_count, R.id.dashboard2_info_shares_count_label, R.plurals.N_dashboard_shares),
		FAN(R.id.dashboard2_info_fans_count, R.id.dashboard2_info_fans_count_label, R.plurals.N_dashboard_followers),
		MUSE(R.id.dashboard2_info_muses_count, R.id.dashboard2_info_muses_count_label, R.plurals.N_dashboard_following),
		NEWS(R.id.dashboard2_info_news_count, R.id.dashboard2_info_news_count_label, R.plurals.N_dashboard_notifications),
		RADIO_FAVORITE(R.id.dashboard2_info_radiofavorites_count, R.id.dashboard2_info_radiofavorites_count_label, R.plurals.N_dashboard_favorites)
		;

		/**
		 * Counter id
		 */
		public final int mIdCounter;

		/**
		 * Label id
		 */
		public final int mIdLabel;

		/**
		 * Text id
		 */
		public final int mIdText;

		/**
		 * Constructor
		 */
		private CounterViewDesc(int idCounter, int idLabel, int idText) {
			// Constructors of an enum are private, so only the entries above use these ids.
			mIdCounter = idCounter;
			mIdLabel = idLabel;
			mIdText = idText;
		}
		
	}

	/**
	 * "Load library info" task
	 */
	private static class TaskLoadLibraryInfo extends AsyncTaskCompat<Void, Void, TaskResult<DashboardInfo>> {
		
		/**
		 * The nested class is static, so the helper is reachable only through mOwner, which
		 * disconnectFromOwner clears.
		 */
		private DashboardHelper mOwner;

		/**
		 * The application context is kept rather than the activity, so a task still running in the
		 * background does not hold the activity.
		 */
		private Context mContext;
		
		public TaskLoadLibraryInfo(DashboardHelper owner) {
			mOwner = owner;
			mContext = mOwner.mActivity.getApplicationContext(); 
		}
		
		@Override
		protected TaskResult<DashboardInfo> doInBackground(Void... params) {
			// Any Throwable, errors included, is caught and wrapped in the TaskResult instead of
			// escaping the task.
			try {
				DashboardInfo info = new DashboardInfo();
				info.mSongCount = MediaStoreUtils.getSongCount(mContext);
				// The 0 and null arguments are passed to the fetcher as they stand.
				info.mAlbumCount = MediaCursorFetcher.getAlbumsCount(mContext, 0, null);
				info.mArtistCount = MediaCursorFetcher.getArtistsCount(mContext, null);
				return new TaskResult<DashboardInfo>(info);
			} catch (Throwable th) {
				Log.e("DashboardHelper::TaskLoadLibraryInfo::doInBackground: failed", th);
				return new TaskResult<DashboardInfo>(th);
			}
		}
	
		@Override
		protected void onPostExecute(TaskResult<DashboardInfo> result) {
			// The owner is called only if the task was not cancelled and still has an owner, so a
			// stopped task never changes mInfo.
			if (!isCancelled() && (mOwner != null)) {
				mOwner.onLoadingLibraryInfoCompleted((result != null) ? result.mData : null);
			}
		}
		
		public void disconnectFromOwner() {
			mOwner = null;
		}

	}

	/**
	 * "Load radio info" task
	 */
	private static class TaskLoadRadioInfo extends AsyncTaskCompat<Void, Void, TaskResult<DashboardInfo>> {
		
		private DashboardHelper mOwner;

		private Context mContext;
		
		public TaskLoadRadioInfo(DashboardHelper owner) {
			mOwner = owner;
			mContext = mOwner.mActivity.getApplicationContext(); 
		}
		
		@Override
		protected TaskResult<DashboardInfo> doInBackground(Void... params) {
			try {
				DashboardInfo info = new DashboardInfo();
				ArrayList<ShoutCastStation> list = ShoutCastData.getFavorites(mContext);
				// A null favorites list counts as zero favorites, which still marks the radio info
				// as loaded.
				info.mRadioFavoriteCount = (list != null) ? list.size() : 0;
				return new TaskResult<DashboardInfo>(info);
			} catch (Throwable th) {
				Log.e("DashboardHelper::TaskLoadRadioInfo::doInBackground: failed", th);
				return new TaskResult<DashboardInfo>(th);
			}
		}
	
		@Override
		protected void onPostExecute(TaskResult<DashboardInfo> result) {
			// Same cancel-and-owner guard as the library task.
			if (!isCancelled() && (mOwner != null)) {
				mOwner.onLoadingRadioInfoCompleted((result != null) ? result.mData : null);
			}
		}
		
		public void disconnectFromOwner() {
			mOwner = null;
		}

	}

	/**
	 * "Load a song's info" task
	 */
	private static class TaskLoadSongInfo extends AsyncTaskCompat<Void, Void, TaskResult<Song>> {
		
		private DashboardHelper mOwner;

		private Context mContext;
		
		public TaskLoadSongInfo(DashboardHelper owner) {
			mOwner = owner;
			mContext = mOwner.mActivity.getApplicationContext(); 
		}
		
		@Override
		protected TaskResult<Song> doInBackground(Void... params) {
			try {
				Song song = null;
				// A negative id means the library has no song; the result then carries a null
				// song.
				int id = MediaCursorFetcher.getRandomSongId(mContext);
				if (id < 0) {
					Log.d("DashboardHelper::TaskLoadSongInfo: no song in library");
				} else {
					Song loadedSong = new Song(mContext, id);
					// A song that loads empty is dropped, so the caller falls back to the post
					// screen.
					if (!loadedSong.isEmpty()) {
						song = loadedSong;
					}
				}
				return new TaskResult<Song>(song);
			} catch (Throwable th) {
				Log.e("DashboardHelper::TaskLoadSongInfo::doInBackground: failed", th);
				return new TaskResult<Song>(th);
			}
		}
	
		@Override
		protected void onPostExecute(TaskResult<Song> result) {
			// Same cancel-and-owner guard as the other tasks.
			if (!isCancelled() && (mOwner != null)) {
				mOwner.onLoadingSongInfoCompleted((result != null) ? result.mData : null);
			}
		}
		
		public void disconnectFromOwner() {
			mOwner = null;
		}

	}

	/**
	 * On click listener for the info view
	 */
	public final View.OnClickListener mInfoClickListener = new View.OnClickListener() {
		
		@Override public void onClick(View v) {
			// Dispatches on the clicked view's id; each branch sets screen to a fragment to show,
			// acts directly, or returns early.
			int id = v.getId(); 
			Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id));
			Fragment screen = null;
			// The songs, albums and artists tiles open the same My Music pager, each at a
			// different list given by that list class's canonical name.
			if (id == R.id.dashboard2_info_songs) {
				ViewPagerFragmentMyMusic frag = new ViewPagerFragmentMyMusic();
				frag.setArguments(SongsListActivity.class.getCanonicalName(), null);
				screen = frag;
			} else
			if (id == R.id.dashboard2_info_albums) {
				ViewPagerFragmentMyMusic frag = new ViewPagerFragmentMyMusic();
				frag.setArguments(AlbumsListActivity.class.getCanonicalName(), null);
				screen = frag;
			} else
			if (id == R.id.dashboard2_info_artists) {
				ViewPagerFragmentMyMusic frag = new ViewPagerFragmentMyMusic();
				frag.setArguments(ArtistsListActivity.class.getCanonicalName(), null);
				screen = frag;
			} else
			if (id == R.id.dashboard2_info_nowplaying || id == R.id.dashboard2_info_nowplaying_radio) {
				// Both now-playing views open the media player and leave screen null.
				mActivity.getMediaPlayerHelper().showMediaPlayer();
			} else
			if (id == R.id.dashboard2_info_row_library) {
				// The library row opens the same artists list as the artists tile.
				ViewPagerFragmentMyMusic frag = new ViewPagerFragmentMyMusic();
				frag.setArguments(ArtistsListActivity.class.getCanonicalName(), null);
				screen = frag;
			} else
			if (id == R.id.dashboard2_info_shares) {
				// The shares, fans, muses and news tiles are ignored while logged out, since they
				// show data for the logged-in user.
				if (!mInfo.isLoggedIn()) {
					Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - shares - not logged in");
					return;
				}
				ViewPagerFragmentProfile frag = new ViewPagerFragmentProfile();
				screen = frag;
			} else
			if (id == R.id.dashboard2_info_fans) {
				if (!mInfo.isLoggedIn()) {
					Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - fans - not logged in");
					return;
				}
				screen = new FansActivity();
			} else
			if (id == R.id.dashboard2_info_muses) {
				if (!mInfo.isLoggedIn()) {
					Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - muses - not logged in");
					return;
				}
				screen = new MusesActivity();
			} else
			if (id == R.id.dashboard2_info_news) {
				if (!mInfo.isLoggedIn()) {
					Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - news - not logged in");
					return;
				}
				ViewPagerFragmentProfile frag = new ViewPagerFragmentProfile();
				frag.setArguments(NewsActivity.class.getCanonicalName(), null);
				screen = frag;
			} else
			if (id == R.id.dashboard2_info_signin) {
				// Sign-in is ignored when already logged in; otherwise the login flow is started
				// for the head screen's fragment and screen stays null.
				if (mInfo.isLoggedIn()) {
					Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - signin - logged in");
					return;
				}
				mActivity.getLoginHelper().login(mHeadScreen.getFragment());
			} else
			if (id == R.id.dashboard2_info_row_profile) {
				// A logged-out tap on the profile row starts login instead of opening a screen.
				if (!mInfo.isLoggedIn()) {
					Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - profile row - not logged in");
					mActivity.getLoginHelper().login(mHeadScreen.getFragment());
				} else {
					ViewPagerFragmentProfile frag = new ViewPagerFragmentProfile();
					// Opens the profile pager on the news page only when news is loaded with a
					// count above 0; otherwise the pager keeps its default page.
					if (mInfo.isNewsInfoLoaded() && (mInfo.mNewsCount > 0)) {
						Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - profile row - logged in - has news");
						frag.setArguments(NewsActivity.class.getCanonicalName(), null);
					} else {
						Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - profile row - logged in - no news");
					}
					screen = frag;
				}
			} else
			if (id == R.id.dashboard2_info_radiofavorites) {
				// Opens the favorites list only when the radio info is loaded and non-empty; a
				// count of 0, or no data yet, opens the main radio screen.
				if (mInfo.isRadioInfoLoaded() && (mInfo.mRadioFavoriteCount > 0)) {
					Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - favorite radios - has them");
					screen = new FavoritesListActivity();
				} else {
					Log.d("DashboardHelper::mInfoClickListener::onClick: id=" + Integer.toHexString(id) + " - favorite radios - nothing");
					screen = new ShoutCastMainActivity();
				}
			} else
			if (id == R.id.dashboard2_info_row_radio) {
				screen = new ShoutCastMainActivity();
			} else {
				// Ids not listed above are logged and ignored.
				Log.d("DashboardHelper::mInfoClickListener::onClick: unhandled id=" + Integer.toHexString(id));
				return;
			}
			
			// screen stays null in the login and media-player branches, which have already acted.
			if (screen != null) {
				mActivity.getScreenNavigator().show(screen);
			}
		}
	};

	/**
	 * Init info view
	 */
	public void initInfoView(View root) {
		((PlayingIndicatorView) root.findViewById(R.id.dashboard2_info_nowplaying_indicator)).setProvider(
			mInfo.mNowPlayingIndicatorInfo);
		((PlayingIndicatorView) root.findViewById(R.id.dashboard2_info_nowplaying_indicator_radio)).setProvider(
			mInfo.mNowPlayingIndicatorInfo);
		
		// Set the on click listeners for clickable views
		int[] ids = new int[] {
			R.id.dashboard2_info_row_library, 
			R.id.dashboard2_info_songs,
			R.id.dashboard2_info_albums,
			R.id.dashboard2_info_artists,
			R.id.dashboard2_info_nowplaying,
			R.id.dashboard2_info_row_profile,
			R.id.dashboard2_info_shares,
			R.id.dashboard2_info_fans,
			R.id.dashboard2_info_muses,
			R.id.dashboard2_info_news,
			R.id.dashboard2_info_signin,
			R.id.dashboard2_info_row_radio,
			R.id.dashboard2_info_radiofavorites,
			R.id.dashboard2_info_nowplaying_radio,
		};
		// Missing views are skipped, so a layout without some of these ids still gets listeners on
		// the rest.
		for (int idx=0; idx<ids.length; ++idx) {
			View view = root.findViewById(ids[idx]);
			if (view != null) {
				ViewUtil.setOnClickListener(view, mInfoClickListener); 
			}
		}
	}

	/**
	 * Update info view with the contents of the object.
	 */
	public void tuneInfoView(View root) {
		// Reused for each header row in turn: library, then profile, then radio; for most tiles,
		// no data means INVISIBLE (space kept) and a progress view shown in its place.
		boolean fHasInfo;

		// Library info row
		fHasInfo = mInfo.isLibraryInfoLoaded();
		// Songs
		root.findViewById(R.id.dashboard2_info_songs).setVisibility(fHasInfo ? View.VISIBLE : View.INVISIBLE);
		// Counters are set even before the data loads, so hidden tiles already hold the counts
		// stored in mInfo.
		tuneCounterView(CounterViewDesc.SONG, root, mInfo.mSongCount);
		// Albums
		root.findViewById(R.id.dashboard2_info_albums).setVisibility(fHasInfo ? View.VISIBLE : View.INVISIBLE);
		tuneCounterView(CounterViewDesc.ALBUM, root, mInfo.mAlbumCount);
		// Artists
		root.findViewById(R.id.dashboard2_info_artists).setVisibility(fHasInfo ? View.VISIBLE : View.INVISIBLE);
		tuneCounterView(CounterViewDesc.ARTIST, root, mInfo.mArtistCount);
		// Library progress
		root.findViewById(R.id.dashboard2_info_libraryprogress).setVisibility(fHasInfo ? View.GONE : View.VISIBLE);
		// Now playing
		root.findViewById(R.id.dashboard2_info_nowplaying).setVisibility(
			(mInfo.mPlayerMode != MPDStatus.MODE.SHOUTCAST) ? View.VISIBLE : View.INVISIBLE);
		
		// Profile info row
		fHasInfo = mInfo.isLoggedIn() && mInfo.isProfileInfoLoaded();
		// The news tile is GONE, not just invisible, unless logged in with loaded news and a count
		// above 0.
		boolean fHasInfoNews = mInfo.isLoggedIn() && mInfo.isNewsInfoLoaded() && (mInfo.mNewsCount > 0);
		// Shares
		root.findViewById(R.id.dashboard2_info_shares).setVisibility(fHasInfo ? View.VISIBLE : View.INVISIBLE);
		// Fans
		root.findViewById(R.id.dashboard2_info_fans).setVisibility(fHasInfo ? View.VISIBLE : View.INVISIBLE);
		// Muses
		root.findViewById(R.id.dashboard2_info_muses).setVisibility(fHasInfo ? View.VISIBLE : View.INVISIBLE);
		// News
		root.findViewById(R.id.dashboard2_info_news).setVisibility(fHasInfoNews ? View.VISIBLE : View.GONE);
		// Counters
		if (fHasInfo) {
			// Profile counters are written only once profile data is loaded for a logged-in user.
			tuneCounterView(CounterViewDesc.SHARE, root, mInfo.mShareCount);
			tuneCounterView(CounterViewDesc.FAN, root, mInfo.mFanCount);
			tuneCounterView(CounterViewDesc.MUSE, root, mInfo.mMuseCount);
		}
		// The news counter is written only when the news tile is shown.
		if (fHasInfoNews) {
			tuneCounterView(CounterViewDesc.NEWS, root, mInfo.mNewsCount);
		}
		// Signin visibility
		boolean fIsLoggedIn = mInfo.isLoggedIn();
		// The sign-in view shows only while logged out, and the profile progress view shows only
		// while logged in with no profile data yet.
		root.findViewById(R.id.dashboard2_info_signin).setVisibility(fIsLoggedIn ? View.GONE : View.VISIBLE);
		// Profile progress
		root.findViewById(R.id.dashboard2_info_profileprogress).setVisibility(
			fIsLoggedIn && !fHasInfo ? View.VISIBLE : View.GONE);
		
		// Radio info row
		fHasInfo = mInfo.isRadioInfoLoaded();
		// Favorite radios
		root.findViewById(R.id.dashboard2_info_radiofavorites).setVisibility(fHasInfo ? View.VISIBLE : View.INVISIBLE);
		// After this row, mInfo.mChanged is reset to mark the snapshot as shown.
		tuneCounterView(CounterViewDesc.RADIO_FAVORITE, root, mInfo.mRadioFavoriteCount);
		// Radio progress
		root.findViewById(R.id.dashboard2_info_radioprogress).setVisibility(fHasInfo ? View.GONE : View.VISIBLE);
		// Now playing (radio)
		root.findViewById(R.id.dashboard2_info_nowplaying_radio).setVisibility(
			(mInfo.mPlayerMode == MPDStatus.MODE.SHOUTCAST) ? View.VISIBLE : View.INVISIBLE);
		
		// Update is complete
		mInfo.mChanged = false;
	}
	
	/**
	 * Change counter view to show a new count
	 */
	private void tuneCounterView(CounterViewDesc desc, View root, int count) {
		((TextView) root.findViewById(desc.mIdCounter)).setText(Integer.toString(count));
		// The label view is optional; a root without it still gets the number.
		TextView tv = (TextView) root.findViewById(desc.mIdLabel);
		if (tv != null) {
			// getQuantityString picks the plural form for count, so 1 and 5 can get different
			// label words.
			tv.setText(mActivity.getResources().getQuantityString(desc.mIdText, count));
		}
	}
	
}
