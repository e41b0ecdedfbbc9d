/*
 * Drives the home screen as one scrolling list: a header with library, profile and radio counts, a
 * feed selector, and a grid of songbox items from one of three feeds, followed by retry and
 * expanding footers. Each DashboardFeed has a DashboardFeedDesc in mFeedDescs that owns its items
 * and loading state. A desc reports back through mFeedOwnerData, and only the desc of the current
 * feed mFeed reaches the adapter and the progress UI. The inner Adapter turns headers, rows of
 * items and footers into list positions and view types. Header counts come from two AsyncTasks on
 * a shared executor, a profile cache request and a news broadcast receiver; their results are
 * merged into mInfo and shown by invalidating the list while resumed. onCreate builds the descs
 * and mInfo, onActivityCreated wires the scroll listener, adapter and feed, onDestroyView stops
 * the receiver and feed loading, and onDestroy also stops the info tasks.
 */
package com.pelvazo.lyricplayer.android.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.media.MediaCursorFetcher;
import com.pelvazo.common.media.MediaStoreUtils;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.ShoutCastStation;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.receiver.SyncBroadcastReceiver;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.LinearLayoutEx;
import com.pelvazo.common.view.ListViewExt;
import com.pelvazo.common.view.CheckedChangeListener;
import com.pelvazo.common.view.ToggleImageButton;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.activity.AllLikeUsersActivity;
import com.pelvazo.lyricplayer.android.common.activity.PropertyMonitor;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.community.external.PostFragment;
import com.pelvazo.lyricplayer.android.library.AlbumsListActivity;
import com.pelvazo.lyricplayer.android.library.ArtistsListActivity;
import com.pelvazo.lyricplayer.android.library.SongsListActivity;
import com.pelvazo.lyricplayer.android.library.ViewPagerFragmentMyMusic;
import com.pelvazo.lyricplayer.android.listeners.FansActivity;
import com.pelvazo.lyricplayer.android.listeners.LikeHelper;
import com.pelvazo.lyricplayer.android.listeners.MusesActivity;
import com.pelvazo.lyricplayer.android.listeners.ReshareHelper;
import com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment;
import com.pelvazo.lyricplayer.android.listeners.SongPreviewHelper;
import com.pelvazo.lyricplayer.android.listeners.songbox.NewsActivity;
import com.pelvazo.lyricplayer.android.lyricart.LyricArt;
import com.pelvazo.lyricplayer.android.lyricart.ui.LyricArtComposer;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.profile.ViewPagerFragmentProfile;
import com.pelvazo.lyricplayer.android.radio.shoutcast.FavoritesListActivity;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastData;
import com.pelvazo.lyricplayer.android.radio.shoutcast.ShoutCastMainActivity;
import com.pelvazo.lyricplayer.android.service.NotificationService;
import com.pelvazo.lyricplayer.android.viewpager.GoUpMarker;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.android.visualizer.PlayingIndicatorView;
import com.pelvazo.lyricplayer.android.visualizer.RandomFftProvider;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

public class DashboardFragment extends AbsListFragment implements GoUpMarker {

    /**
     * Passed to the shared executor below as its thread count and work queue capacity.
     */
    private static final int THREAD_COUNT = 1;
    private static final int WORK_QUEUE_CAPACITY = 128;

    /**
     * Saved-state keys are prefixed with the canonical class name so they stay apart from other
     * entries in the same Bundle; KEY_FEED_BASE is handed to every feed desc as its own key
     * prefix.
     */
    private static final String KEY_BASE = DashboardFragment.class.getCanonicalName();
    private static final String KEY_FEED_BASE = KEY_BASE + ".feedstate";
    private static final String KEY_FEED = KEY_BASE + ".feed";
    private static final String KEY_INFO = KEY_BASE + ".info";
    private static final String KEY_STATE_LOGGEDIN = KEY_BASE + ".state_login";

    /**
     * Static executor that runs both TaskLoadLibraryInfo and TaskLoadRadioInfo; being static, it
     * is shared by every instance of this fragment.
     */
    public static final Executor THREAD_POOL_EXECUTOR = AsyncTaskCompat.createThreadPoolExecutor(
                                                                     "DashboardFragment", THREAD_COUNT, WORK_QUEUE_CAPACITY);
    /**
     * Snapshot of the last configuration seen; updateFrom returns a change mask that decides
     * whether onActivityCreated must rebuild the adapter.
     */
    private Configuration mConfiguration;
    /**
     * Drawing parameters computed once in onCreate and applied to every special view in
     * tuneSpecialView.
     */
    private DashboardDrawingParams mDrawingParams;
    /**
     * Filled in onCreate with one desc per feed. The adapter, the listeners and the loading
     * helpers all look up the current desc by mFeed, so every DashboardFeed used as mFeed must
     * have an entry here.
     */
    private HashMap<DashboardFeed, DashboardFeedDesc> mFeedDescs;
    /**
     * Currently shown feed. It is restored from the saved name or defaults to USER, and
     * onActivityCreated may move it to a feed that needs no user.
     */
    private DashboardFeed mFeed;
    /**
     * Header counts plus flags for which parts are loaded. The task callbacks merge into it, and
     * tuneInfoView reads it and clears its mChanged flag.
     */
    private DashboardInfo mInfo;
    private TaskLoadLibraryInfo mTaskLoadLibraryInfo;
    private TaskLoadRadioInfo mTaskLoadRadioInfo;
    /**
     * Handle of the profile cache request; cleared by onStopLoad or stopLoadingProfileInfo, and
     * used as the "in progress" guard in startLoadingProfileInfo.
     */
    private Cancellable mTaskLoadProfileInfo;
    private ReshareHelper mReshareHelper;
    private LikeHelper mLikeHelper;
    private SyncBroadcastReceiver mReceiverNews;
    /**
     * Watches the activity's login property while resumed; its last value is saved under
     * KEY_STATE_LOGGEDIN.
     */
    private PropertyMonitor<String> mPropertyMonitorLoggedIn;

    /**
     * Avatar and user handle views carry a CommentUser tag set in tuneDataViewTrending or
     * tuneDataViewActiveSongbox; tapping one opens that user's profile.
     */
    private View.OnClickListener mHandleClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof CommentUser) {
                final CommentUser commentUserInfo = (CommentUser) view.getTag();
                UserProfileActivity actitity = new UserProfileActivity();
                actitity.setArguments(commentUserInfo.getUserId());
                getScreenNavigator().show(actitity);
            }
        }
    };

    /**
     * Attached to the whole item view and to the comment counter; opens the item's details without
     * comments mode.
     */
    private View.OnClickListener mFeedDataItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof SongboxListItemInfo) {
                SongboxListItemInfo data = (SongboxListItemInfo) tag;
                openFeedDataItemDetails(data, false);
            }
        }
    };

    /**
     * Opens the list of users who liked the tagged item.
     */
    private View.OnClickListener mLikeCountClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof SongboxListItemInfo) {
                SongboxListItemInfo data = (SongboxListItemInfo) tag;
                AllLikeUsersActivity fragment = new AllLikeUsersActivity();
                fragment.setArguments(getFragmentActivity().getPelvaZoProtocol(),
                                      data.getLikes(), data.createSong());
                getScreenNavigator().show(fragment);
            }
        }
    };

    /**
     * Opens the list of resharers, using the shares that getShares returns for the item's poster
     * uuid.
     */
    private View.OnClickListener mReshareCountClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof SongboxListItemInfo) {
                SongboxListItemInfo data = (SongboxListItemInfo) tag;
                AllLikeUsersActivity fragment = new AllLikeUsersActivity();
                fragment.setArguments(getFragmentActivity().getPelvaZoProtocol(),
                                      data.getResharesInfo().getShares(data.getUserInfo().getUserUuid()), data.createSong());
                getScreenNavigator().show(fragment);
            }
        }
    };

    /**
     * Starts a song preview for the tagged item's song, or lets the helper show its selection
     * dialog.
     */
    private View.OnClickListener mPlayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof SongboxListItemInfo) {
                SongboxListItemInfo data = (SongboxListItemInfo) tag;
                ContextSong ctx = data.getContextSong();
                SongPreviewHelper helper = new SongPreviewHelper(getFragmentActivity());
                helper.startPreviewOrShowSelectionDialog(ctx);
            }
        }
    };

    /**
     * Unverified users are sent to login instead. When LikeHelper accepts the request, only the
     * item slot that holds the toggle is rebound from the same data object, so its counters redraw
     * without a full dataset refresh.
     */
    private CheckedChangeListener mLikeClickListener = new CheckedChangeListener() {
        public void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked) {
            Object tag = buttonView.getTag();
            if (tag instanceof SongboxListItemInfo) {
                SongboxListItemInfo data = (SongboxListItemInfo) tag;
                User user = getUser();
                if (!user.isVerified()) {
                    getFragmentActivity().getLoginHelper().login(DashboardFragment.this);

                } else if (mLikeHelper.schedule(data, isChecked, DashboardFragment.this)) {
                    getAdapter().updateDataViewByInnerView(buttonView, data);
                }
            }
        }
    };

    /**
     * Same target as mFeedDataItemClickListener, but opens the details in comments mode.
     */
    private View.OnClickListener mCommentClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof SongboxListItemInfo) {
                SongboxListItemInfo data = (SongboxListItemInfo) tag;
                openFeedDataItemDetails(data, true);
            }
        }
    };

    /**
     * Same login gate as the like toggle; a reshare accepted by ReshareHelper rebinds only the
     * enclosing item slot.
     */
    private View.OnClickListener mReshareClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof SongboxListItemInfo) {
                SongboxListItemInfo data = (SongboxListItemInfo) tag;
                User user = getUser();
                if (!user.isVerified()) {
                    getFragmentActivity().getLoginHelper().login(DashboardFragment.this);

                } else if (mReshareHelper.schedule(data, DashboardFragment.this)) {
                    getAdapter().updateDataViewByInnerView(v, data);
                }
            }
        }
    };

    private View.OnClickListener mShareClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof SongboxListItemInfo) {
                SongboxListItemInfo data = (SongboxListItemInfo) tag;
                getFragmentActivity().sendSongTo(DashboardFragment.this, data);
            }
        }
    };

    /**
     * Tapped on the RETRY footer. With no items the whole feed is reloaded; otherwise the next
     * page is requested again. expandFeedDataToBottom passes fromScroll=false, so a previous
     * mLastError does not block this retry.
     */
    private View.OnClickListener mRetryClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            DashboardFeedDesc feed = mFeedDescs.get(mFeed);
            if (feed.mItems.isEmpty()) {
                refreshFeedData();

            } else {
                expandFeedDataToBottom();
            }
        }
    };


    /**
     * Selector buttons are tagged with their DashboardFeed in tuneSpecialView; setFeed decides
     * whether the switch is allowed.
     */
    private View.OnClickListener mFeedSelectorClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof DashboardFeed) {
                DashboardFeed feed = (DashboardFeed) tag;
                setFeed(feed);
            }
        }
    };

    /**
     * Dispatches on the tapped view id. Most branches choose a fragment to show, while now-playing
     * and sign-in act directly and leave fragment null, as do the not-logged-in cases.
     */
    private View.OnClickListener mInfoClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();

            Log.d("DashboardFragment::mInfoClickListener::onClick: id=" + Integer.toHexString(id));

            Fragment fragment = null;

            if (id == R.id.dashboard2_info_songs_btn) {
                // my music songs
                final ViewPagerFragmentMyMusic fragmentMyMusic = new ViewPagerFragmentMyMusic();
                fragmentMyMusic.setArguments(SongsListActivity.class.getCanonicalName(), null);
                fragment = fragmentMyMusic;

            } else if (id == R.id.dashboard2_info_albums_btn) {
                // my music albums
                final ViewPagerFragmentMyMusic fragmentMyMusic = new ViewPagerFragmentMyMusic();
                fragmentMyMusic.setArguments(AlbumsListActivity.class.getCanonicalName(), null);
                fragment = fragmentMyMusic;

            } else if (id == R.id.dashboard2_info_artists_btn) {
                // my music artists
                final ViewPagerFragmentMyMusic fragmentMyMusic = new ViewPagerFragmentMyMusic();
                fragmentMyMusic.setArguments(ArtistsListActivity.class.getCanonicalName(), null);
                fragment = fragmentMyMusic;

            } else if (id == R.id.dashboard2_info_nowplaying) {
                // open player
                getFragmentActivity().getMediaPlayerHelper().showMediaPlayer();

            } else if (id == R.id.dashboard2_info_row_library) {
                // open my music with the artists being active
                final ViewPagerFragmentMyMusic fragmentMyMusic = new ViewPagerFragmentMyMusic();
                fragmentMyMusic.setArguments(ArtistsListActivity.class.getCanonicalName(), null);
                fragment = fragmentMyMusic;

            } else if (id == R.id.dashboard2_info_shares_btn) {
                // profile shares
                if (!mInfo.isLoggedIn()) {
                    Log.d("DashboardFragment::mInfoClickListener::onClick: id="
                          + Integer.toHexString(id) + " - shares - not logged in");

                } else {
                    // No arguments are set, so the profile pager opens on its default page.
                    final ViewPagerFragmentProfile fragmentProfile =
                        new ViewPagerFragmentProfile();
                    fragment = fragmentProfile;
                }

            } else if (id == R.id.dashboard2_info_fans_btn) {
                // profile fans
                if (!mInfo.isLoggedIn()) {
                    Log.d("DashboardFragment::mInfoClickListener::onClick: id="
                          + Integer.toHexString(id) + " - fans - not logged in");

                } else {
                    fragment = new FansActivity();
                }

            } else if (id == R.id.dashboard2_info_muses_btn) {
                // profile muses
                if (!mInfo.isLoggedIn()) {
                    Log.d("DashboardFragment::mInfoClickListener::onClick: id="
                          + Integer.toHexString(id) + " - muses - not logged in");

                } else {
                    fragment = new MusesActivity();
                }

            } else if (id == R.id.dashboard2_info_news) {
                // profile news
                if (!mInfo.isLoggedIn()) {
                    Log.d("DashboardFragment::mInfoClickListener::onClick: id="
                          + Integer.toHexString(id) + " - news - not logged in");

                } else {
                    final ViewPagerFragmentProfile fragmentProfile =
                        new ViewPagerFragmentProfile();
                    fragmentProfile.setArguments(NewsActivity.class.getCanonicalName(), null);
                    fragment = fragmentProfile;
                }

            } else if (id == R.id.dashboard2_info_signin_btn) {
                // profile signin
                if (mInfo.isLoggedIn()) {
                    Log.d("DashboardFragment::mInfoClickListener::onClick: id="
                          + Integer.toHexString(id) + " - signin - logged in");

                } else {
                    getFragmentActivity().getLoginHelper().login(DashboardFragment.this);
                }

            } else if (id == R.id.dashboard2_info_row_profile) {
                // open profile, with news being active if there are any
                if (!mInfo.isLoggedIn()) {
                    Log.d("DashboardFragment::mInfoClickListener::onClick: id="
                          + Integer.toHexString(id) + " - profile row - not logged in");
                    getFragmentActivity().getLoginHelper().login(DashboardFragment.this);

                } else {
                    final ViewPagerFragmentProfile fragmentProfile =
                        new ViewPagerFragmentProfile();
                    // The profile row opens on the news page only when news was loaded and there
                    // is at least one item; otherwise the pager's default page is used.
                    if (mInfo.isNewsInfoLoaded() && (mInfo.mNewsCount > 0)) {
                        Log.d("DashboardFragment::mInfoClickListener::onClick: id="
                              + Integer.toHexString(id) + " - profile row - logged in - has news");
                        fragmentProfile.setArguments(NewsActivity.class.getCanonicalName(), null);

                    } else {
                        Log.d("DashboardFragment::mInfoClickListener::onClick: id="
                              + Integer.toHexString(id) + " - profile row - logged in - no news");
                    }
                    fragment = fragmentProfile;
                }

            } else if (id == R.id.dashboard2_info_radiofavorites_btn) {
                // radio favorites
                if (mInfo.isRadioInfoLoaded() && (mInfo.mRadioFavoriteCount > 0)) {
                    Log.d("DashboardFragment::mInfoClickListener::onClick: id="
                          + Integer.toHexString(id) + " - favorite radios - has them");
                    fragment = new FavoritesListActivity();

                } else {
                    Log.d("DashboardFragment::mInfoClickListener::onClick: id="
                          + Integer.toHexString(id) + " - favorite radios - nothing");
                    fragment = new ShoutCastMainActivity();
                }

            } else if (id == R.id.dashboard2_info_row_radio) {
                // radio all
                fragment = new ShoutCastMainActivity();

            } else {
                Log.d("DashboardFragment::mInfoClickListener::onClick: unhandled"
                      + " id=" + Integer.toHexString(id));
            }

            // Only navigate when a branch chose a fragment.
            if (fragment != null) {
                getScreenNavigator().show(fragment);
            }
        }
    };

    /**
     * Feed descs call back here. A desc other than the current feed may finish loading in the
     * background, so its callbacks are ignored; its data is shown when the user switches to it,
     * through onFeedChanged.
     */
    private DashboardFeedDesc.OwnerData mFeedOwnerData = new DashboardFeedDesc.OwnerData() {
        public void onLoadingCompleted(DashboardFeedDesc sender) {
            if (mFeed == sender.mId) {
                adjustFeedDataUi();
            }
        }

        public void onDataChanged(DashboardFeedDesc sender) {
            if (mFeed == sender.mId) {
                getAdapter().notifyDataSetChanged();
                adjustFeedDataUi();
            }
        }

        // Gives the descs access to the activity's data cache for their requests.
        public DataCache getDataCache() {
            return getFragmentActivity().getDataCache();
        }
    };

    /**
     * Lays the list out as headers (GENERAL or GENERAL_HORZ, then FEED_SELECTOR), then rows of
     * feed items, then footers (RETRY, EXPANDING). getItem returns null; getItemId carries the
     * kind of each position instead.
     */
    private class Adapter extends BaseAdapter {

        /**
         * Upper limit of columns per row; it also sizes mSubViewIds and the number of row view
         * types reserved per feed.
         */
        private static final int COLUMN_COUNT_MAX = 5;

        private ArrayList<DashboardSpecialView> mHeaderIds;
        private ArrayList<DashboardSpecialView> mFooterIds;

        /**
         * Width of one column in pixels, requested as the album art size when an item has no share
         * image.
         */
        public final int mArtMaxSize;
        /**
         * Per-feed column count: the screen-based count, raised to the feed's mColumnCountMin
         * where that is larger.
         */
        public HashMap<DashboardFeed, Integer> mColumnCounts;
        /**
         * One id per column slot. getView finds slots by these ids, and getDataViewByInnerView
         * uses them to tell an item slot from its children.
         */
        private final int[] mSubViewIds;

        public Adapter() {
            final Resources resources = getResources();
            final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            mHeaderIds = new ArrayList<DashboardSpecialView>();
            boolean showGeneralHorz;
            {
                // The wide header is chosen when width >= 1.5 × height: on 1280x800, 1.5 × 800 =
                // 1200 and 1280 >= 1200, so GENERAL_HORZ is used; on 800x1280 the plain GENERAL
                // header is used.
                final float ratioHorz = 1.5f;
                showGeneralHorz = displayMetrics.widthPixels >=
                                  Math.round(ratioHorz * displayMetrics.heightPixels);
                Log.d("DashboardFragment::Adapter::Adapter: src.w=" + displayMetrics.widthPixels
                      + " src.h=" + displayMetrics.heightPixels + " show.horz=" + showGeneralHorz);
            }
            mHeaderIds.add(!showGeneralHorz ? DashboardSpecialView.GENERAL
                           : DashboardSpecialView.GENERAL_HORZ);
            mHeaderIds.add(DashboardSpecialView.FEED_SELECTOR);

            mFooterIds = new ArrayList<DashboardSpecialView>();
            mFooterIds.add(DashboardSpecialView.RETRY);
            mFooterIds.add(DashboardSpecialView.EXPANDING);

            int baseColumnCount;
            {
                // Width divided by the item dimension plus 0.25, then truncated, so a fraction of
                // 0.75 or more rounds up. With a 300 px item, 1080 gives 3.6 + 0.25 = 3.85, which
                // becomes 3, and 1160 gives 3.87 + 0.25 = 4.12, which becomes 4. The result is
                // then clamped to 1..COLUMN_COUNT_MAX.
                final int calc = (int)((float)displayMetrics.widthPixels /
                                       resources.getDimensionPixelSize(R.dimen.dashboard2_feeddataitem_width) + 0.25f);
                baseColumnCount = Math.min(Math.max(1, calc), COLUMN_COUNT_MAX);
                Log.d("DashboardFragment::Adapter::Adapter: src.w=" + displayMetrics.widthPixels
                      + " calc.col.cnt=" + calc + " base.col.cnt=" + baseColumnCount);
            }

            // For example, 1080 px over 3 columns gives art requests of 360 px.
            mArtMaxSize = displayMetrics.widthPixels / baseColumnCount;

            mColumnCounts = new HashMap<DashboardFeed, Integer>();
            for (DashboardFeedDesc feed : mFeedDescs.values()) {
                mColumnCounts.put(feed.mId, Math.max(baseColumnCount, feed.mColumnCountMin));
            }

            mSubViewIds = new int[] {
                R.id.dashboard2_feeddata_item0,
                R.id.dashboard2_feeddata_item1,
                R.id.dashboard2_feeddata_item2,
                R.id.dashboard2_feeddata_item3,
                R.id.dashboard2_feeddata_item4
            };
        }

        @Override
        public int getCount() {
            // The row count is ceil(items / columns): 7 items in 3 columns gives (7 + 3 - 1) / 3 =
            // 3 rows, plus 4 header and footer positions, 7 in all. An empty feed still yields the
            // 4 special positions.
            int itemColCount = mColumnCounts.get(mFeed);
            int itemSpecialCount = mHeaderIds.size() + mFooterIds.size();
            int itemRegularCount = (mFeedDescs.get(mFeed).mItems.size() + itemColCount - 1)
                                   / itemColCount;
            return itemSpecialCount + itemRegularCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Header and footer positions return their DashboardSpecialView ordinal, while data
            // rows return COUNT plus the row index; getView uses "iid < COUNT" to tell them apart.
            // Negative or too-large positions give -1. With 7 items in 3 columns, positions 2..4
            // map to COUNT+0..COUNT+2, and 5 and 6 map to RETRY and EXPANDING.
            int out = -1;
            if (position >= 0) {
                int nextStart = mHeaderIds.size();
                if (position < nextStart) {
                    out = mHeaderIds.get(position).ordinal();

                } else {
                    int nextEnd = getCount();
                    if (position < nextEnd) {
                        int footerStart = nextEnd - mFooterIds.size();
                        if (position >= footerStart) {
                            out = mFooterIds.get(position - footerStart).ordinal();

                        } else {
                            out = position - nextStart + DashboardSpecialView.COUNT;
                        }
                    }
                }
            }
            return out;
        }

        @Override
        public int getViewTypeCount() {
            // One type per special view plus one per (feed, column count) pair, so a recycled row
            // always has the same item layout and the same number of slots.
            return DashboardSpecialView.COUNT + DashboardFeed.values().length * COLUMN_COUNT_MAX;
        }

        @Override
        public int getItemViewType(int position) {
            int out = -1;
            if (position >= 0) {
                int nextStart = mHeaderIds.size();
                if (position < nextStart) {
                    out = mHeaderIds.get(position).ordinal();

                } else {
                    int nextEnd = getCount();
                    if (position < nextEnd) {
                        int footerStart = nextEnd - mFooterIds.size();
                        if (position >= footerStart) {
                            out = mFooterIds.get(position - footerStart).ordinal();

                        } else {
                            // Type of a data row = COUNT + feed ordinal × COLUMN_COUNT_MAX +
                            // columns - 1; a feed with ordinal 1 and 3 columns gets COUNT + 5 + 2.
                            out = DashboardSpecialView.COUNT +
                                  mFeed.ordinal() * COLUMN_COUNT_MAX + mColumnCounts.get(mFeed) - 1;
                        }
                    }
                }
            }
            return out;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View out = convertView;
            int iid = (int)getItemId(position);
            if (iid >= 0) {
                final DashboardSpecialView specId = (iid < DashboardSpecialView.COUNT)
                                                    ? DashboardSpecialView.values()[iid]
                                                    : null;

                DashboardFeedDesc feedDesc = mFeedDescs.get(mFeed);


                // A new view is built only when nothing is recycled. A recycled view of the same
                // type already has the right structure and is only rebound below.
                if (out == null) {
                    LayoutInflater inflater = getLayoutInflater(null);

                    if (specId == null) {
                        int colCnt = mColumnCounts.get(mFeed);

                        final int padding = getResources().getDimensionPixelSize(
                                                R.dimen.dashboard2_padding);

                        // creating feed row
                        LinearLayout view = new LinearLayout(getActivity());
                        view.setOrientation(LinearLayout.HORIZONTAL);
                        final int paddingTop = padding;
                        final int paddingBottom = 0;
                        view.setPadding(padding, paddingTop, padding, paddingBottom);
                        // The view type is passed into the row's AbsListView.LayoutParams,
                        // matching getItemViewType.
                        AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            getItemViewType(position));
                        view.setLayoutParams(viewParams);

                        // adding feed items
                        for (int idx = 0; idx < colCnt; ++idx) {
                            final View subView = inflater.inflate(feedDesc.mItemLayoutId, view, false);
                            subView.setId(mSubViewIds[idx]);
                            // Slots start invisible and binding shows only the filled ones.
                            // INVISIBLE rather than GONE keeps slots of a short last row at the
                            // same width as full rows.
                            subView.setVisibility(View.INVISIBLE);
                            // Zero width with equal weights gives every slot the same share of the
                            // row; only slots after the first get a left margin.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                            final int paddingLeft = (idx > 0) ? padding : 0;
                            final int paddingRight = 0;
                            params.setMargins(paddingLeft, 0, paddingRight, 0);
                            view.addView(subView, params);
                        }

                        out = view;

                    } else {
                        out = inflater.inflate(specId.mLayoutId, parent, false);
                    }

                    out.setClickable(true);
                }

                if (specId != null) {
                    tuneSpecialView(specId, out);

                } else {
                    int colCnt = mColumnCounts.get(mFeed);
                    int itemCnt = feedDesc.mItems.size();
                    // The first item of a row is row index × columns: for iid = COUNT + 2 with 3
                    // columns, items 6, 7 and 8 are placed, and with 7 items the last two slots
                    // stay invisible.
                    int idx = (iid - DashboardSpecialView.COUNT) * colCnt;
                    for (int column = 0; column < colCnt; ++column, ++idx) {
                        View subView = out.findViewById(mSubViewIds[column]);
                        if (idx < itemCnt) {
                            subView.setVisibility(View.VISIBLE);
                            tuneDataView(feedDesc.mItems.get(idx), subView);

                        } else {
                            subView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            return out;
        }

        /**
         * Walks up the parents of an inner view, such as a button, until it reaches a view whose
         * id is one of the slot ids. It returns null if it reaches the list view or a non-View
         * parent first.
         */
        public View getDataViewByInnerView(View view) {
            View out = null;

            ListView v = getListView();
            while ((view != null) && (view != v)) {
                int idx, id = view.getId();
                // Linear search; idx equal to the array length means the id is not a slot id.
                for (idx = 0; (idx < mSubViewIds.length) && (mSubViewIds[idx] != id); ++idx);
                if (idx < mSubViewIds.length) {
                    out = view;
                    break;
                }

                ViewParent parent = view.getParent();

                view = (parent instanceof View) ? (View)parent : null;
            }

            return out;
        }

        /**
         * Rebinds one slot in place after a like or reshare, without notifying the whole adapter;
         * does nothing for a null item or when no slot encloses the view.
         */
        public void updateDataViewByInnerView(View inner, SongboxListItemInfo item) {
            if (item != null) {
                View dataView = getDataViewByInnerView(inner);
                if (dataView != null) {
                    tuneDataView(item, dataView);
                    dataView.invalidate();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts empty, so the first updateFrom in onActivityCreated sees the current
        // configuration as a change.
        mConfiguration = new Configuration();

        // mInfo is restored as a Parcelable if present, otherwise created fresh.
        if (savedInstanceState != null) {
            mInfo = (DashboardInfo)savedInstanceState.getParcelable(KEY_INFO);
        }
        if (mInfo == null) {
            mInfo = new DashboardInfo();
        }

        mDrawingParams = new DashboardDrawingParams(getContext(), getFragmentActivity().isTablet());
        mDrawingParams.calculate();

        // creating the playing indicator info engine
        mInfo.mNowPlayingIndicatorInfo = new RandomFftProvider(getFragmentActivity());

        mPropertyMonitorLoggedIn = new PropertyMonitor<String>(savedInstanceState, KEY_STATE_LOGGEDIN);

        // The descs must exist before any Adapter is built, since the Adapter constructor reads
        // their column minimums.
        mFeedDescs = new HashMap<DashboardFeed, DashboardFeedDesc>();
        mFeedDescs.put(DashboardFeed.POPULAR, new DashboardPopularFeedDesc(
                           R.id.dashboard2_feedselector_btn_popular));
        mFeedDescs.put(DashboardFeed.PHOTOSTREAM, new DashboardPhotostreamFeedDesc(
                           R.id.dashboard2_feedselector_btn_photostream));
        mFeedDescs.put(DashboardFeed.USER, new DashboardActiveSongboxFeedDesc(
                           R.id.dashboard2_feedselector_btn_user));
        for (DashboardFeedDesc feed : mFeedDescs.values()) {
            feed.mOwnerData = mFeedOwnerData;
        }
        if (savedInstanceState != null) {
            String feedS = savedInstanceState.getString(KEY_FEED);
            if (!TextUtils.isEmpty(feedS)) {
                try {
                    // An unknown name makes valueOf throw; the exception is swallowed and the USER
                    // default below applies.
                    mFeed = DashboardFeed.valueOf(feedS);
                } catch (Exception ignored) {}
            }
            for (DashboardFeedDesc feed : mFeedDescs.values()) {
                feed.onRestoreState(savedInstanceState, KEY_FEED_BASE);
            }
        }
        if (mFeed == null) {
            mFeed = DashboardFeed.USER;
        }

        mReshareHelper = new ReshareHelper(getFragmentActivity());
        mLikeHelper = new LikeHelper(getFragmentActivity());

        // Started again in onActivityCreated; that second call does nothing while this task is
        // still running, because of the guard in startLoadingLibraryInfo.
        startLoadingLibraryInfo();

        updateLoggedInInfo();
        startLoadingProfileInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dashboard2, container, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The change mask is only logged here. The adapter is always rebuilt, because the header
        // orientation and column counts are computed from the display size in the Adapter
        // constructor.
        int configChange = mConfiguration.updateFrom(newConfig);
        Log.d("DashboardFragment::onConfigurationChanged: configChange="
              + Integer.toHexString(configChange));

        setListAdapter(new Adapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        {
            ListView view = getListView();
            if (view != null) {
                // ListViewExt's extended listener adds an overscroll callback; all three callbacks
                // request the next page near the bottom of the list.
                view.setOnScrollListener(new ListViewExt.OnScrollListenerExt() {

                    // Tracks the last scroll state so repeated reports of the same state are
                    // ignored.
                    private int mLastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState != mLastScrollState) {
                            mLastScrollState = scrollState;

                            // Platforms before Gingerbread get no overscroll notifications, so the
                            // start of a touch scroll near the end also triggers expansion.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                                // fallback for platforms without overscroll notifications
                                if (canExpandFeedDataToBottomFromScroll()
                                    && mLastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

                                    int count = view.getCount();
                                    int childCount = view.getChildCount();
                                    int first = view.getFirstVisiblePosition();
                                    // The anticipation is measured in list positions (rows and
                                    // special views), not items. With a page size of 10, count 30,
                                    // first 15 and 6 children, 15 + 6 + 9 = 30 >= 30, so the next
                                    // page is requested.
                                    if ((count > 0) && (first + childCount
                                                     + getExpandFeedDataToBottomAnticipation() >= count)) {
                                        Log.d("DashboardFragment::onActivityCreated::onScrollStateChanged: issue expandListDownward");
                                        expandFeedDataToBottom();
                                    }
                                }
                            }
                        }
                    }

                    public void onScroll(AbsListView view,
                                         int firstVisibleItem,
                                         int visibleItemCount,
                                         int totalItemCount) {

                        // The fixed selector overlay follows every scroll step.
                        tuneFeedSelectorFixedVisibility();

                        // Idle callbacks, such as layout passes after new data arrive, do not
                        // trigger expansion; only an active scroll does, so loads don't chain by
                        // themselves.
                        if (mLastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if ((totalItemCount > 0) && (firstVisibleItem + visibleItemCount
                                                         + getExpandFeedDataToBottomAnticipation() >= totalItemCount)) {

                                if (canExpandFeedDataToBottomFromScroll()) {
                                    Log.d("DashboardFragment::onActivityCreated::onScroll: issue expandListDownward");
                                    expandFeedDataToBottom();
                                }
                            }
                        }
                    }

                    public void onOverscrollVert(AbsListView view, boolean isBottom) {
                        if (isBottom) {
                            if (canExpandFeedDataToBottomFromScroll()) {
                                Log.d("DashboardFragment::onActivityCreated::onOverscrollVert: issue expandListDownward");
                                expandFeedDataToBottom();
                            }
                        }
                    }
                });
            }
        }

        // The fixed selector is bound before the adapter exists; its visibility depends only on
        // the first visible position.
        tuneFeedSelectorFixed();

        // creating list adapter
        Configuration config = getResources().getConfiguration();
        int configChange = mConfiguration.updateFrom(config);
        Log.d("DashboardFragment::onActivityCreated: configChange=" + Integer.toHexString(configChange));
        // The adapter is replaced when the configuration changed since the last snapshot or when
        // none is set yet.
        if ((configChange != 0) || (getAdapter() == null)) {
            setListAdapter(new Adapter());
        }

        restoreListViewState(savedInstanceState);

        // Without a verified user, a feed that needs one is swapped for the first feed in enum
        // order that does not; if every feed needed a user, mFeed would stay as is.
        DashboardFeed newFeed = mFeed;
        if (mFeedDescs.get(newFeed).mUserRequired && (!getUser().isVerified())) {
            for (DashboardFeed feed : DashboardFeed.values()) {
                if (!mFeedDescs.get(feed).mUserRequired) {
                    newFeed = feed;
                    break;
                }
            }
        }
        mFeed = newFeed;

        // Rebinds the list for the chosen feed and starts a refresh when the feed is empty, idle
        // and not failed.
        onFeedChanged();

        startLoadingLibraryInfo();
        startLoadingRadioInfo();

        updateLoggedInInfo();
        startLoadingProfileInfo();

        // News listening needs a view, so it starts here and not in onCreate.
        startListeningToNews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The now-playing indicator runs only between onResume and onPause.
        if (mInfo.mNowPlayingIndicatorInfo != null) {
            mInfo.mNowPlayingIndicatorInfo.start();
        }

        // Each change of the login property recomputes the login part of mInfo, which can restart
        // or stop the profile load and the news receiver.
        mPropertyMonitorLoggedIn.startWithLastValue(getFragmentActivity().getPropertyStates().getPropertyStateLogin(),
                new PropertyMonitor.PropertyMonitorValueListener<String>() {
            public void onPropertyMonitorValueChanged(String oldValue, String newValue) {
                updateLoggedInInfo();
            }
        });

        // Results that arrived while paused only set mInfo.mChanged; they are drawn here.
        updateInfoUi();
    }

    @Override
    public void onPause() {
        mPropertyMonitorLoggedIn.stop();
        if (mInfo.mNowPlayingIndicatorInfo != null) {
            mInfo.mNowPlayingIndicatorInfo.stop();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_INFO, mInfo);
        mPropertyMonitorLoggedIn.saveState(outState, KEY_STATE_LOGGEDIN);
        // The feed is saved by enum name and parsed back with valueOf in onCreate.
        outState.putString(KEY_FEED, mFeed.name());
        for (DashboardFeedDesc feed : mFeedDescs.values()) {
            feed.onSaveInstanceState(outState, KEY_FEED_BASE);
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver, the helpers and the feed loads stop with the view; the info tasks live
        // until onDestroy, which calls stopTasks once more.
        stopListeningToNews();

        stopTasks();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        stopInfoTasks();

        stopTasks();

        super.onDestroy();
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.HOME_SCREEN;
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return getString(R.string.dashboard2_title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.dashboard2_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_settings).setVisible(true);
        menu.findItem(R.id.menu_search).setVisible(true);
        menu.findItem(R.id.menu_post).setVisible(false);
        menu.findItem(R.id.menu_post_photo).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        final int itemId = item.getItemId();
        // With a non-empty current song, the lyric art composer opens for that song; otherwise a
        // generic post screen opens. The analytics label tells the two cases apart.
        if (itemId == R.id.menu_post_photo) {
            ContextSong ctx = null;
            Song song = getFragmentActivity().getPropertyStates().getPropertyStateSong().getValue();
            if (song != null && !song.isEmpty()) {
                ctx = song.getContextSong();
            }

            if (ctx != null) {
                LyricArt lyricArt = new LyricArt();
                lyricArt.setSong(ctx);
                LyricArtComposer.showFor(getScreenNavigator(), null, 0, lyricArt, true);
                getAnalytics().logEvent("Lyric Art",
                                        "Action Bar Button", "Art", 0L);

            } else {
                PostFragment postFragment = new PostFragment();
                postFragment.setArguments((Song)null);
                getScreenNavigator().show(postFragment);
                getAnalytics().logEvent("Lyric Art",
                                        "Action Bar Button", "Post", 0L);
            }

        } else if (itemId == R.id.menu_refresh) {
            refreshFeedData();

        } else {
            handled = false;
        }

        // Items not handled above fall back to the superclass.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Does nothing for the current feed, and refuses a feed that needs a user while none is
     * verified; the selector also hides those buttons in that case.
     */
    private void setFeed(DashboardFeed feed) {
        Log.d("DashboardFragment::setFeed: new=" + feed + " cur=" + mFeed);
        if (mFeed != feed) {
            DashboardFeedDesc desc = mFeedDescs.get(feed);
            if (!getUser().isVerified() && desc.mUserRequired) {
                // ignore
                Log.d("DashboardFragment::setFeed: user required for feed:" + feed);

            } else {
                mFeed = feed;
                onFeedChanged();
            }
        }
    }

    /**
     * A refresh starts only for a feed that is empty, not loading and not failed, so an empty
     * failed feed waits for a tap on RETRY instead of reloading on every switch.
     */
    private void onFeedChanged() {
        getAdapter().notifyDataSetChanged();
        adjustFeedDataUi();

        DashboardFeedDesc feed = mFeedDescs.get(mFeed);
        if (feed.mItems.isEmpty()
            && !feed.isLoadingInProgress()
            && !feed.isLoadingFailed()) {

            refreshFeedData();
        }
    }

    private void stopTasks() {
        mReshareHelper.stop();
        mLikeHelper.stop();
        for (DashboardFeedDesc feed : mFeedDescs.values()) {
            feed.stopLoading();
        }
    }

    /**
     * Scroll-triggered expansion also requires the feed's last load to have had no error, so after
     * a failed page only a tap on RETRY tries again.
     */
    private boolean canExpandFeedDataToBottomFromScroll() {
        return canExpandFeedDataToBottom(true);
    }

    private boolean canExpandFeedDataToBottom(boolean fromScroll) {
        boolean out = false;

        DashboardFeedDesc feed = mFeedDescs.get(mFeed);
        // Expansion needs a paginated feed that is idle and already has items; an empty feed is
        // loaded with refreshFeedData instead.
        out = feed.mPaginate
              && !feed.isLoadingInProgress()
              && !feed.mItems.isEmpty()
              && ((!fromScroll) ? true : (feed.mLastError == null));

        return out;
    }

    /**
     * A page size of 20 gives 19 positions of look-ahead before the end of the list.
     */
    private int getExpandFeedDataToBottomAnticipation() {
        return (mFeedDescs.get(mFeed).mPageSize - 1);
    }

    private void expandFeedDataToBottom() {
        if (canExpandFeedDataToBottom(false)) {
            DashboardFeedDesc feed = mFeedDescs.get(mFeed);
            feed.startExpanding();
            adjustFeedDataUi();
        }
    }

    /**
     * A refresh starts from the first page, so the list is scrolled back to the top.
     */
    private void refreshFeedData() {
        DashboardFeedDesc feed = mFeedDescs.get(mFeed);
        feed.startRefreshing();
        adjustFeedDataUi();
        getListView().setSelection(0);
    }

    /**
     * The action-bar refresh animation shows for loads that are not expansions, and the central
     * progress zone only while there are no items yet. A running expansion is shown by the
     * EXPANDING footer instead.
     */
    private void adjustFeedDataUi() {
        boolean showRefresh = false;
        boolean showProgress = false;

        DashboardFeedDesc feed = mFeedDescs.get(mFeed);
        if (feed.isLoadingInProgress()) {
            if (!feed.isLastLoadingExpanding()) {
                showRefresh = true;
            }
            if (feed.mItems.isEmpty()) {
                showProgress = true;
            }
        }

        {
            View view = findViewById(R.id.progress_zone);
            if (view != null) {
                view.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
            }
        }

        // Visible rows, including the RETRY and EXPANDING footers, are rebound so they match the
        // new loading state.
        getListView().invalidateViews();

        tuneFeedSelectorFixed();

        getFragmentActivity().getActionBarHelper().setRefreshAnimating(showRefresh);
    }

    private Adapter getAdapter() {
        return (Adapter)getListAdapter();
    }

    private void tuneSpecialView(DashboardSpecialView specialView, View view) {
        // Drawing parameters are applied to every special view before it is bound.
        mDrawingParams.applyToView(view);

        switch (specialView) {
            case GENERAL:
            case GENERAL_HORZ:
                tuneInfoView(view);
                break;

            case FEED_SELECTOR:
            // The in-list selector and the fixed overlay share the same button binding.
            case FEED_SELECTOR_FIXED: {
                final boolean hasUser = getUser().isVerified();

                for (DashboardFeedDesc desc : mFeedDescs.values()) {
                    View btn = view.findViewById(desc.mSelectorId);
                    // hide btn if user required, but user not logged in
                    btn.setVisibility(((!desc.mUserRequired) || hasUser) ? View.VISIBLE : View.GONE);
                    btn.setSelected(desc.mId == mFeed);
                    btn.setTag(desc.mId);
                    ViewUtil.setOnClickListener(btn, mFeedSelectorClickListener);
                }

                // Only the in-list selector reports layout changes; they are used to place the
                // progress indicator below it.
                if (specialView == DashboardSpecialView.FEED_SELECTOR) {
                    LinearLayoutEx selectorLayout = (LinearLayoutEx)view;
                    selectorLayout.setOnLayoutChangeListenerCompat(new LinearLayoutEx.OnLayoutChangeListenerCompat() {
                        public void onLayoutChange(View view, int left, int top, int right, int bottom) {
                            onFeedSelectorViewLayoutChange(view, left, top, right, bottom);
                        }
                    });
                }
            }
            break;

            case RETRY: {
                DashboardFeedDesc feed = mFeedDescs.get(mFeed);
                // The retry content is shown only after a failed load that has not been restarted.
                boolean enabled = (!feed.isLoadingInProgress()) && feed.isLoadingFailed();
                View v = view.findViewById(R.id.dashboard2_retry_content);
                v.setVisibility(enabled ? View.VISIBLE : View.GONE);
                ViewUtil.setOnClickListener(view, mRetryClickListener);
            }
            break;

            case EXPANDING: {
                DashboardFeedDesc feed = mFeedDescs.get(mFeed);
                // Shown only while a page is being appended to a non-empty feed.
                boolean enabled = !feed.mItems.isEmpty()
                                  && feed.isLastLoadingExpanding()
                                  && feed.isLoadingInProgress();
                View v = view.findViewById(R.id.dashboard2_expanding_content);
                v.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Binds the three header sections from mInfo. Unknown counts are hidden with INVISIBLE, so the
     * layout does not shift, and a progress view is shown in their place.
     */
    private void tuneInfoView(View view) {
        {
            // library infos
            boolean known =  mInfo.isLibraryInfoLoaded();

            view.findViewById(R.id.dashboard2_info_songs).setVisibility(
            known ? View.VISIBLE : View.INVISIBLE);
            ((TextView)view.findViewById(R.id.dashboard2_info_songs_count)).setText(
                    Integer.toString(mInfo.mSongCount));

            view.findViewById(R.id.dashboard2_info_albums).setVisibility(
                known ? View.VISIBLE : View.INVISIBLE);
            ((TextView)view.findViewById(R.id.dashboard2_info_albums_count)).setText(
                Integer.toString(mInfo.mAlbumCount));

            view.findViewById(R.id.dashboard2_info_artists).setVisibility(
                known ? View.VISIBLE : View.INVISIBLE);
            ((TextView)view.findViewById(R.id.dashboard2_info_artists_count)).setText(
                Integer.toString(mInfo.mArtistCount));

            view.findViewById(R.id.dashboard2_info_libraryprogress).setVisibility(known ?
                                                                                  View.GONE : View.VISIBLE);

            PlayingIndicatorView indicator = (PlayingIndicatorView)view.findViewById(
                                                 R.id.dashboard2_info_nowplaying_indicator);
            // The indicator provider is set on every bind, so a recycled header picks up the
            // current provider.
            indicator.setProvider(mInfo.mNowPlayingIndicatorInfo);
        }

        {
            // profile infos
            boolean loggedIn = mInfo.isLoggedIn();
            // Profile counts count as known only for a logged-in user whose profile has loaded;
            // the news row is GONE unless at least one news item was received.
            boolean known = loggedIn && mInfo.isProfileInfoLoaded();
            boolean sawNews = loggedIn && mInfo.isNewsInfoLoaded()
                              && (mInfo.mNewsCount > 0);

            view.findViewById(R.id.dashboard2_info_shares).setVisibility(
                    known ? View.VISIBLE : View.INVISIBLE);
            view.findViewById(R.id.dashboard2_info_fans).setVisibility(
                    known ? View.VISIBLE : View.INVISIBLE);
            view.findViewById(R.id.dashboard2_info_muses).setVisibility(
                    known ? View.VISIBLE : View.INVISIBLE);
            view.findViewById(R.id.dashboard2_info_news).setVisibility(
                    sawNews ? View.VISIBLE : View.GONE);

            // Count texts are written only when known; otherwise their rows stay invisible.
            if (known) {
                ((TextView)view.findViewById(R.id.dashboard2_info_shares_count)).setText(
                        Integer.toString(mInfo.mShareCount));
                ((TextView)view.findViewById(R.id.dashboard2_info_fans_count)).setText(
                        Integer.toString(mInfo.mFanCount));
                ((TextView)view.findViewById(R.id.dashboard2_info_muses_count)).setText(
                        Integer.toString(mInfo.mMuseCount));
            }

            if (sawNews) {
                ((TextView)view.findViewById(R.id.dashboard2_info_news_count)).setText(
                        Integer.toString(mInfo.mNewsCount));
            }

            view.findViewById(R.id.dashboard2_info_signin).setVisibility(
                loggedIn ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.dashboard2_info_profileprogress).setVisibility(
                (loggedIn && !known) ? View.VISIBLE : View.GONE);
        }

        {
            // radio infos
            boolean known = mInfo.isRadioInfoLoaded();

            view.findViewById(R.id.dashboard2_info_radiofavorites).setVisibility(
                known ? View.VISIBLE : View.INVISIBLE);
            ((TextView)view.findViewById(R.id.dashboard2_info_radiofavorites_count)).setText(
                        Integer.toString(mInfo.mRadioFavoriteCount));
            view.findViewById(R.id.dashboard2_info_radioprogress).setVisibility(
                known ? View.GONE : View.VISIBLE);
        }

        // Click targets of the header; ids missing from the inflated layout are skipped by the
        // null check.
        int[] ids = new int[] {
                R.id.dashboard2_info_row_library,
                R.id.dashboard2_info_songs_btn,
                R.id.dashboard2_info_albums_btn,
                R.id.dashboard2_info_artists_btn,
                R.id.dashboard2_info_nowplaying,
                R.id.dashboard2_info_row_profile,
                R.id.dashboard2_info_shares_btn,
                R.id.dashboard2_info_fans_btn,
                R.id.dashboard2_info_muses_btn,
                R.id.dashboard2_info_news,
                R.id.dashboard2_info_signin_btn,
                R.id.dashboard2_info_row_radio,
                R.id.dashboard2_info_radiofavorites_btn,
        };

        for (int idx = 0; idx < ids.length; ++idx) {
            View subView = view.findViewById(ids[idx]);
            if (subView != null) {
                ViewUtil.setOnClickListener(subView, mInfoClickListener);
            }
        }

        // Cleared after binding, so updateInfoUi skips redraws until new info arrives.
        mInfo.mChanged = false;
    }

    /**
     * The fixed selector is a separate view outside the list, found by id in the fragment's
     * layout.
     */
    private void tuneFeedSelectorFixed() {
        View view = findViewById(R.id.dashboard2_feedselector_fixed);
        tuneSpecialView(DashboardSpecialView.FEED_SELECTOR_FIXED, view);
        tuneFeedSelectorFixedVisibility();
    }

    private void tuneFeedSelectorFixedVisibility() {
        View view = findViewById(R.id.dashboard2_feedselector_fixed);
        // Position 0 is the general header; once it has scrolled away the overlay appears, so the
        // selector stays reachable.
        view.setVisibility((getListView().getFirstVisiblePosition() > 0)
                           ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Binds the parts shared by all feeds, then the feed-specific parts. Without a share image
     * URL, an album art request sized to one column is used as the URL. The data object is set as
     * the slot's tag for the click listeners.
     */
    private void tuneDataView(SongboxListItemInfo data, View view) {
        Adapter adapter = getAdapter();

        RemoteImageView3 sharedArt = (RemoteImageView3)view.findViewById(R.id.shared_pic);
        String url = data.getShareImageUrl();
        if (TextUtils.isEmpty(url)) {
            AlbumArtRequest request = new AlbumArtRequest(data.createSong(),
                                          adapter.mArtMaxSize, adapter.mArtMaxSize, null);
            url = request.toUri();
        }
        sharedArt.setUrl(url);

        TextView textView = (TextView)view.findViewById(R.id.song_name);
        String s = data.getTitle();
        if (!TextUtils.isEmpty(s)) {
            textView.setText(s);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }

        textView = (TextView) view.findViewById(R.id.artist_name);
        s = data.getArtist();
        if (!TextUtils.isEmpty(s)) {
            // The artist is shown through the by_song format string; an empty artist hides the
            // view instead.
            textView.setText(getString(R.string.by_song, s));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }

        ViewUtil.setOnClickListener(view, mFeedDataItemClickListener);
        view.setTag(data);

        // USER items use the active-songbox binding, POPULAR and PHOTOSTREAM the trending one, and
        // other feeds get no extra binding.
        switch (mFeed) {
            case USER:
                tuneDataViewActiveSongbox(data, view);
                break;
            case POPULAR:
            case PHOTOSTREAM:
                tuneDataViewTrending(data, view);
                break;
            default:
                break;
        }
    }

    private void tuneDataViewTrending(SongboxListItemInfo data, View view) {
        TextView likeCountText = (TextView) view.findViewById(R.id.like_counter);
        TextView commentCountText = (TextView) view.findViewById(R.id.comment_counter);
        int likeCount = data.getReportedLikeCount();
        int commentCount = data.getReportedCommentsCount();
        // The initial comment is not counted: a reported 3 with an initial comment shows 2.
        if (data.hasInitialComment()) {
            commentCount--;
        }
        likeCountText.setText(String.valueOf(likeCount));
        commentCountText.setText(String.valueOf(commentCount));

        TextView headerHandleView = (TextView) view.findViewById(R.id.user_handle);
        CommentUser userInfo = data.getUserInfo();
        // The handle view is tagged with the CommentUser, so mHandleClickListener can open that
        // profile.
        String userHandle = getString(R.string.user_handle, userInfo.getUserName());
        headerHandleView.setText(userHandle);
        headerHandleView.setTag(userInfo);
        ViewUtil.setOnClickListener(headerHandleView, mHandleClickListener);
    }

    private void tuneDataViewActiveSongbox(SongboxListItemInfo data, View view) {
        CommentUser userInfo = data.getUserInfo();
        RemoteImageView3 avatar = (RemoteImageView3)view.findViewById(R.id.header_avatar);
        avatar.setUrl(userInfo.getAvatarUrl(), BitmapCache.BitmapType.AVATAR_OTHER);
        avatar.setTag(userInfo);
        ViewUtil.setOnClickListener(avatar, mHandleClickListener);

        TextView headerHandle = (TextView)view.findViewById(R.id.header_user_handle);
        String commentUserHandle = getString(R.string.user_handle, userInfo.getUserName());
        headerHandle.setText(commentUserHandle);
        headerHandle.setTag(userInfo);
        ViewUtil.setOnClickListener(headerHandle, mHandleClickListener);

        View viewClock = view.findViewById(R.id.clock);
        TextView viewTime = (TextView)view.findViewById(R.id.time);
        long time = data.getTime();
        // A time of zero or less is treated as unknown, and the clock and time views are hidden.
        if (time <= 0) {
            viewClock.setVisibility(View.GONE);
            viewTime.setVisibility(View.GONE);
        } else {
            viewClock.setVisibility(View.VISIBLE);
            viewTime.setVisibility(View.VISIBLE);
            viewTime.setText(getString(R.string.n_time_ago,
                                       TwUtils.getCompactRelativeTimeAgoString(getContext(), time)));
        }

        TextView likeCountText = (TextView) view.findViewById(R.id.like_counter);
        int likeCount = data.getReportedLikeCount();
        // Zero likes hides the counter rather than showing "0".
        if (likeCount > 0) {
            likeCountText.setVisibility(View.VISIBLE);
            final String text = getResources().getQuantityString(R.plurals.N_likes, likeCount, likeCount);
            likeCountText.setText(text);
            likeCountText.setTag(data);
            ViewUtil.setOnClickListener(likeCountText, mLikeCountClickListener);
        } else {
            likeCountText.setVisibility(View.GONE);
        }

        TextView commentCountText = (TextView) view.findViewById(R.id.comment_counter);
        int commentCount = data.getReportedCommentsCount();
        // Same initial-comment adjustment as the trending binding; a result of zero hides the
        // counter.
        if (data.hasInitialComment()) {
            commentCount--;
        }
        if (commentCount > 0) {
            commentCountText.setVisibility(View.VISIBLE);
            final String text = getResources().getQuantityString(R.plurals.N_comments, commentCount, commentCount);
            commentCountText.setText(text);
            commentCountText.setTag(data);
            ViewUtil.setOnClickListener(commentCountText, mFeedDataItemClickListener);
        } else {
            commentCountText.setVisibility(View.GONE);
        }

        TextView reshareCountText = (TextView) view.findViewById(R.id.reshare_counter);
        int reshareCount = data.getReportedSharesCount();
        if (reshareCount > 0) {
            reshareCountText.setVisibility(View.VISIBLE);
            final String text = getResources().getQuantityString(R.plurals.N_reshares, reshareCount,
                                reshareCount);
            reshareCountText.setText(text);
            reshareCountText.setTag(data);
            ViewUtil.setOnClickListener(reshareCountText, mReshareCountClickListener);
        } else {
            reshareCountText.setVisibility(View.GONE);
        }

        View playButton = view.findViewById(R.id.play);
        // Made non-focusable so it does not take focus from the item view.
        playButton.setFocusable(false);
        playButton.setTag(data);
        ViewUtil.setOnClickListener(playButton, mPlayClickListener);

        ToggleImageButton likeButton = (ToggleImageButton) view.findViewById(R.id.like);
        // The listener is removed before setChecked, so restoring the state of a recycled view
        // does not fire mLikeClickListener and schedule a like or unlike.
        likeButton.setOnCheckedChangeListener(null);
        likeButton.setChecked(data.isLiked());
        likeButton.setTag(data);
        likeButton.setOnCheckedChangeListener(mLikeClickListener);

        View commentButton = view.findViewById(R.id.comment);
        commentButton.setTag(data);
        ViewUtil.setOnClickListener(commentButton, mCommentClickListener);

        View reshareButton = view.findViewById(R.id.reshare);
        // Reshare is offered only for items with a share id, and is disabled when the current user
        // has already reshared the item.
        if (data.getResharesInfo().hasShareId()) {
            reshareButton.setVisibility(View.VISIBLE);
            reshareButton.setEnabled(!data.getResharesInfo().hasReshareBy(getUser().getUuid()));
            reshareButton.setTag(data);
            ViewUtil.setOnClickListener(reshareButton, mReshareClickListener);
        } else {
            reshareButton.setVisibility(View.GONE);
        }

        View shareButton = view.findViewById(R.id.btn_share);
        shareButton.setTag(data);
        ViewUtil.setOnClickListener(shareButton, mShareClickListener);
    }

    /**
     * Puts the progress indicator just below the in-list selector when there is room for it,
     * otherwise at the top. With a list height of 800, a selector bottom of 300 and an indicator
     * height of 100, 500 >= 100 gives a top margin of 300. A layout is requested only when the
     * margin changes, so repeated layout callbacks don't loop.
     */
    private void onFeedSelectorViewLayoutChange(
        View view, int left, int top, int right, int bottom) {

        View viewRoot = getView();
        if (viewRoot != null) {
            View viewProgress = findViewById(R.id.progress_indicator);
            if (viewProgress != null) {
                ViewGroup.LayoutParams paramsBase = viewProgress.getLayoutParams();
                if (paramsBase instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)paramsBase;
                    int ofsH = 0;
                    if ((getListView().getHeight() - bottom) >= viewProgress.getHeight()) {
                        ofsH = bottom;
                    }
                    if (params.topMargin != ofsH) {
                        params.topMargin = ofsH;
                        viewRoot.requestLayout();
                    }
                }
            }
        }
    }

    private void openFeedDataItemDetails(SongboxListItemInfo item, boolean commentsMode) {
        if (item == null) {
            Log.d("DashboardFragment::openFeedDataItemDetails: no item");

        } else {
            // Details opened from the USER feed are reported as FEED, and those from any other
            // feed as POPULAR.
            SongDetailsFragment.CallerUi callerUi = (mFeed == DashboardFeed.USER)
                                                    ? SongDetailsFragment.CallerUi.FEED : SongDetailsFragment.CallerUi.POPULAR;

            SongDetailsFragment.showFor(getScreenNavigator(), null, 0, item, commentsMode, callerUi);
        }
    }

    /**
     * Redraws only when new info is pending and the fragment is resumed; onResume handles what is
     * still pending then.
     */
    private void updateInfoUi() {
        if (mInfo.mChanged && isResumed()) {
            getListView().invalidateViews();
        }
    }

    // data loading

    private void stopInfoTasks() {
        stopLoadingLibraryInfo();
        stopLoadingRadioInfo();
        stopLoadingProfileInfo();
    }

    private void stopLoadingLibraryInfo() {
        if (mTaskLoadLibraryInfo != null) {
            // cancel(false) lets doInBackground finish, and disconnectFromOwner plus the
            // isCancelled check in onPostExecute keep the result away from this fragment.
            mTaskLoadLibraryInfo.cancel(false);
            mTaskLoadLibraryInfo.disconnectFromOwner();
            mTaskLoadLibraryInfo = null;
        }
    }

    private void startLoadingLibraryInfo() {
        Log.d("DashboardFragment::startLoadingLibraryInfo:");
        // At most one library task at a time; a second request while one is running is dropped.
        if (mTaskLoadLibraryInfo != null) {
            Log.d("DashboardFragment::startLoadingLibraryInfo: in progress");

        } else {
            mTaskLoadLibraryInfo = new TaskLoadLibraryInfo(this);
            mTaskLoadLibraryInfo.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    private void onLoadingLibraryInfoCompleted(DashboardInfo loadedInfo) {
        Log.d("DashboardFragment::onLoadingLibraryInfoCompleted:"
              + " ok=" + (loadedInfo != null)
              + " song.cnt=" + ((loadedInfo != null) ? loadedInfo.mSongCount : 0)
              + " album.cnt=" + ((loadedInfo != null) ? loadedInfo.mAlbumCount : 0)
              + " artist.cnt=" + ((loadedInfo != null) ? loadedInfo.mArtistCount : 0));
        // The handle is cleared before the result is checked, so a later start can run again even
        // after a failure.
        mTaskLoadLibraryInfo = null;

        // A failed load leaves the library section unknown, so its progress view stays.
        if (loadedInfo == null) {
            Log.d("DashboardFragment::onLoadingLibraryInfoCompleted: failed");
        } else {
            mInfo.applyLibraryInfo(loadedInfo);
            updateInfoUi();
        }
    }

    private void stopLoadingRadioInfo() {
        if (mTaskLoadRadioInfo != null) {
            mTaskLoadRadioInfo.cancel(false);
            mTaskLoadRadioInfo.disconnectFromOwner();
            mTaskLoadRadioInfo = null;
        }
    }

    private void startLoadingRadioInfo() {
        Log.d("DashboardFragment::startLoadingRadioInfo:");
        if (mTaskLoadRadioInfo != null) {
            Log.d("DashboardFragment::startLoadingRadioInfo: in progress");

        } else {
            mTaskLoadRadioInfo = new TaskLoadRadioInfo(this);
            mTaskLoadRadioInfo.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    private void onLoadingRadioInfoCompleted(DashboardInfo loadedInfo) {
        Log.d("DashboardFragment::onLoadingRadioInfoCompleted:"
              + " ok=" + (loadedInfo != null)
              + " fav.cnt=" + ((loadedInfo != null) ? loadedInfo.mRadioFavoriteCount : 0));
        mTaskLoadRadioInfo = null;

        if (loadedInfo == null) {
            Log.d("DashboardFragment::onLoadingRadioInfoCompleted: failed");
        } else {
            mInfo.applyRadioInfo(loadedInfo);
            updateInfoUi();
        }
    }

    private void updateLoggedInInfo() {
        Log.d("DashboardFragment::updateLoggedInInfo:");

        // Builds the login info with a uuid only for a verified user. When applyLoggedInInfo
        // reports a change, the profile load and news receiver restart for the new state, and the
        // feed UI is adjusted if a view exists.
        DashboardInfo info = new DashboardInfo();

        User user = getUser();
        if (user.isVerified()) {
            info.mUuid = user.getUuid();
        }

        if (mInfo.applyLoggedInInfo(info)) {
            stopLoadingProfileInfo();
            stopListeningToNews();
            if (getView() != null) {
                adjustFeedDataUi();
            }

            if (mInfo.isLoggedIn()) {
                startLoadingProfileInfo();
                startListeningToNews();
            }
        }
    }

    private void stopLoadingProfileInfo() {
        if (mTaskLoadProfileInfo != null) {
            mTaskLoadProfileInfo.cancel();
            mTaskLoadProfileInfo = null;
        }
    }

    private void startLoadingProfileInfo() {
        Log.d("DashboardFragment::startLoadingProfileInfo:");
        if (!mInfo.isLoggedIn()) {
            Log.d("DashboardFragment::startLoadingProfileInfo: not logged in");

        } else if (mTaskLoadProfileInfo != null) {
            Log.d("DashboardFragment::startLoadingProfileInfo: in progress");

        } else {
            // Requested from the user profile cache; the returned Cancellable is kept so
            // stopLoadingProfileInfo can cancel it.
            mTaskLoadProfileInfo = getFragmentActivity().getDataCache().
                                   getUserProfileCache().
                                   getUserProfile(new UserId(mInfo.mUuid, null),
                                           new CacheDataHandler<ListenerProfileInfo>() {

                                               public void onStartLoad() {
                                               }

                                               public void onStopLoad() {
                                                   Log.d("DashboardFragment::startLoadingProfileInfo::onStopLoad:");
                                                   mTaskLoadProfileInfo = null;
                                               }

                                               public void onCacheDataReady(ListenerProfileInfo data) {
                                                   DashboardInfo info = new DashboardInfo();
                                                   info.mShareCount = data.getShareCount();
                                                   // A negative share count means no count was
                                                   // reported; the size of the shares list is used
                                                   // instead, or 0 when there is none.
                                                   if (info.mShareCount < 0) {
                                                       List<SongboxListItemInfo> items = data.getShares();
                                                       info.mShareCount = (items != null) ? items.size() : 0;
                                                   }
                                                   info.mFanCount = data.getFansCount();
                                                   info.mMuseCount = data.getMusesCount();
                                                   Log.d("DashboardFragment::startLoadingProfileInfo::onCacheDataReady:"
                                                         + " got:"
                                                         + " share.cnt=" + info.mShareCount
                                                         + " fan.cnt=" + info.mFanCount
                                                         + " muse.cnt=" + info.mMuseCount);
                                                   mInfo.applyProfileInfo(info);
                                                   updateInfoUi();
                                               }

                                               // Errors are only logged; the profile section stays
                                               // unknown, so its progress view keeps showing.
                                               public void onCacheDataError(NetworkDataError err, int status) {
                                                   Log.d("DashboardFragment::startLoadingProfileInfo::onCacheDataError:"
                                                         + " err=" + err
                                                         + " err.code=" + status);
                                               }
                                           });
        }
    }

    private void startListeningToNews() {
        Log.d("DashboardFragment::startListeningToNews:");
        // Registers at most one receiver, and only for a logged-in user with an existing view.
        if (mReceiverNews != null) {
            Log.d("DashboardFragment::startListeningToNews: in progress");

        } else if (!mInfo.isLoggedIn()) {
            Log.d("DashboardFragment::startListeningToNews: not logged in");

        } else if (getView() == null) {
            Log.d("DashboardFragment::startListeningToNews: no view");

        } else {
            mReceiverNews = new SyncBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Failures while reading or handling a broadcast are logged instead of
                        // being thrown from onReceive.
                        NewsNotifierResponse response = intent.getParcelableExtra("response");
                        onNewsReceived(response);

                    } catch(Exception ex) {
                        Log.e("DashboardFragment::startListeningToNews::onReceive: failed", ex);
                    }
                }
            };

            // The action is combined with the package name as a category, so the receiver matches
            // only intents that carry that category.
            IntentFilter filter = new IntentFilter("com.pelvazo.lyricplayer.android.NOTIFICATION_RESPONSE");
            filter.addCategory(getContext().getPackageName());
            mReceiverNews.register(getContext(), filter);

            // The notification service runs while this receiver is registered and is stopped in
            // stopListeningToNews.
            NotificationService.start(getContext(), false, false);
        }
    }

    private void stopListeningToNews() {
        if (mReceiverNews != null) {
            mReceiverNews.unregister(getContext());
            mReceiverNews = null;

            NotificationService.stop(getContext());
        }
    }

    private void onNewsReceived(NewsNotifierResponse response) {
        Log.d("DashboardFragment::onNewsReceived:"
              + " all.cnt=" + ((response != null) ? response.getAllCount() : 0));

        if (!mInfo.isLoggedIn()) {
            Log.d("DashboardFragment::onNewsReceived: no user logged in");

        } else if (response == null) {
            Log.d("DashboardFragment::onNewsReceived: no response");

        } else if (!TextUtils.equals(mInfo.mUuid, response.getUuid())) {
            Log.d("DashboardFragment::onNewsReceived: got data from differen UUID["
                  + response.getUuid() + "] mine[" + mInfo.mUuid + "]");

        } else {
            DashboardInfo info = new DashboardInfo();
            info.mNewsCount = response.getAllCount();

            mInfo.applyNewsInfo(info);
            updateInfoUi();

            // Besides updating the header, the response is also shown as a home notification.
            NotificationUtilities.showHomeNotification(getContext(), response, true);
        }
    }

    // implements GoUpMarker

    public boolean goUpToMe() {
        // Always reports true, marking this screen as a target when navigating up.
        return true;
    }

    /**
     * Counts songs, albums and artists on the executor thread. The class is static and holds its
     * owner in an explicit field that disconnectFromOwner clears, and it keeps the application
     * context for use in the background.
     */
    private static class TaskLoadLibraryInfo
        extends AsyncTaskCompat<Void, Void, TaskResult<DashboardInfo>> {

        private DashboardFragment mOwner;
        private Context mContext;

        public TaskLoadLibraryInfo(DashboardFragment owner) {
            mOwner = owner;
            mContext = mOwner.getApplicationContext();
        }

        @Override
        protected TaskResult<DashboardInfo> doInBackground(Void... params) {
            DashboardInfo info;

            try {
                info = new DashboardInfo();
                info.mSongCount = MediaStoreUtils.getSongCount(mContext);
                info.mAlbumCount = MediaCursorFetcher.getAlbumsCount(mContext, 0, null);
                info.mArtistCount = MediaCursorFetcher.getArtistsCount(mContext, null);
            } catch (Exception e) {
                Log.e("DashboardFragment::TaskLoadLibraryInfo::doInBackground: failed", e);
                // On failure a TaskResult wrapping the exception is returned; the owner receives
                // result.mData, and a null value there is logged as a failed load.
                return new TaskResult<DashboardInfo>(e);
            }

            return new TaskResult<DashboardInfo>(info);
        }

        @Override
        protected void onPostExecute(TaskResult<DashboardInfo> result) {
            // Results of a cancelled task, or of a task whose owner was disconnected, are dropped.
            if (!isCancelled()) {
                if (mOwner != null) {
                    mOwner.onLoadingLibraryInfoCompleted((result != null) ? result.mData : null);
                }
            }
        }

        public void disconnectFromOwner() {
            mOwner = null;
        }
    }

    /**
     * Same structure as TaskLoadLibraryInfo, but counts the favorite radio stations.
     */
    private static class TaskLoadRadioInfo
        extends AsyncTaskCompat<Void, Void, TaskResult<DashboardInfo>> {

        private DashboardFragment mOwner;
        private Context mContext;

        public TaskLoadRadioInfo(DashboardFragment owner) {
            mOwner = owner;
            mContext = mOwner.getApplicationContext();
        }

        @Override
        protected TaskResult<DashboardInfo> doInBackground(Void... params) {
            DashboardInfo info;

            try {
                info = new DashboardInfo();
                ArrayList<ShoutCastStation> favorites = ShoutCastData.getFavorites(mContext);
                // A null favorites list counts as zero favorites.
                info.mRadioFavoriteCount = (favorites != null) ? favorites.size() : 0;
            } catch (Exception e) {
                Log.e("DashboardFragment::TaskLoadRadioInfo::doInBackground: failed", e);
                return new TaskResult<DashboardInfo>(e);
            }

            return new TaskResult<DashboardInfo>(info);
        }

        @Override
        protected void onPostExecute(TaskResult<DashboardInfo> result) {
            // Same cancellation and owner checks as in TaskLoadLibraryInfo.
            if (!isCancelled()) {
                if (mOwner != null) {
                    mOwner.onLoadingRadioInfoCompleted((result != null) ? result.mData : null);
                }
            }
        }

        public void disconnectFromOwner() {
            mOwner = null;
        }
    }
}
