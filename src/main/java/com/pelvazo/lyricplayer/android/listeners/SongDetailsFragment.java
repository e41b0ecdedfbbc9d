/*
 * Shows one shared song entry (a songbox item) with its likes, reshares and comments in a list,
 * and lets the signed-in user like, reshare, flag and comment on it. The item either arrives in
 * the arguments or is loaded by its ID. startRefreshData fetches it and then further comment parts
 * of COMMENT_PART_COUNT, merging them through applyLoadedInfo, and re-arms a five-minute refresh
 * through mHandler. New comments are appended locally as pending, counted in mLocalCommentCount,
 * and posted one at a time by schedulePostComment and postCommentCompleted. Likes are applied to
 * mItem before the server answers and undone on failure, and each change to mItem goes through
 * itemChanged, which redraws the list and updates the data cache.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.loader.GenericImageLoaderHelper;
import com.pelvazo.common.media.album.AlbumArtRequest;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.ContextSong;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.model.UserProfile;
import com.pelvazo.common.receiver.SyncBroadcastReceiver;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.CommentPlayHistoryRequest;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.model.Comment;
import com.pelvazo.common.twapi.model.CommentUser;
import com.pelvazo.common.twapi.model.Like;
import com.pelvazo.common.twapi.model.NewsNotifierResponse;
import com.pelvazo.common.twapi.model.SongboxApiResponse;
import com.pelvazo.common.twapi.model.SongboxListItemInfo;
import com.pelvazo.common.twapi.parser.CommentPlayHistoryTask;
import com.pelvazo.common.twapi.request.ActiveSongboxRequest;
import com.pelvazo.common.view.BitmapCache;
import com.pelvazo.common.view.CheckedChangeListener;
import com.pelvazo.common.view.ToggleImageButton;
import com.pelvazo.common.view.ViewUtil;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.actionbar.IPostActionBarButtonSongProvider;
import com.pelvazo.lyricplayer.android.adapters.UserAvatarAdapter;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.dialog.NetworkErrorDialog;
import com.pelvazo.lyricplayer.android.fragments.IFragmentBackButtonListener;
import com.pelvazo.lyricplayer.android.fragments.SoftInputMode;
import com.pelvazo.lyricplayer.android.listeners.songbox.ActiveSongboxTask;
import com.pelvazo.lyricplayer.android.listeners.songbox.SetFlagForReviewTask;
import com.pelvazo.lyricplayer.android.profile.MentionAutoCompleteHelper;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.viewpager.ScreenNavigator;
import com.pelvazo.lyricplayer.android.views.CurrentWordAutoCompleteTextView;
import com.pelvazo.lyricplayer.android.views.FastScrollView;
import com.pelvazo.lyricplayer.android.views.LoadingFooterView;
import com.pelvazo.lyricplayer.android.views.RemoteImageView2;
import com.pelvazo.lyricplayer.android.views.RemoteImageView3;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class SongDetailsFragment extends AbsListFragment
                                 implements SoftInputMode,IPostActionBarButtonSongProvider,
                                            IFragmentBackButtonListener
{

    /**
     * Bundle keys, prefixed with the class's simple name. KEY_ITEM and KEY_ITEM_ID hold the
     * argument item and its history ID, and KEY_ITEM is also reused for the saved-instance copy of
     * mItem.
     */
    private static final String KEY_ITEM =
            SongDetailsFragment.class.getSimpleName() + ".item";

    private static final String KEY_ITEM_ID =
            SongDetailsFragment.class.getSimpleName() + ".item_id";

    private static final String KEY_CALLER =
            SongDetailsFragment.class.getSimpleName() + ".caller";

    /**
     * Saved-instance key only; without saved state the keyboard flag is derived from the comments
     * mode in onCreate.
     */
    private static final String KEY_SHOW_KEYBOARD_ON_SHOW =
            SongDetailsFragment.class.getSimpleName() + ".show_kbd_on_show";

    /**
     * Used both in the arguments, for the mode chosen by showFor, and in the saved state, which
     * takes precedence in onCreate.
     */
    private static final String KEY_COMMENTS_MODE =
            SongDetailsFragment.class.getSimpleName() + ".comments_mode";

    /**
     * Key of the result bundle filled in handleBackButton and read by getResultItem.
     */
    private static final String KEY_RESULT_ITEM =
            SongDetailsFragment.class.getSimpleName() + ".result_item";

    /**
     * What code of the mHandler message that runs startRefreshData; scheduleRefreshData sends it
     * delayed.
     */
    private static final int MESSAGE_REFRESH = 1;

    // timeout for refresh data.
    private static final int AUTOMATIC_REFRESH_TIMEOUT = 1000 * 60 * 5; // 5 minutes

    /**
     * Milliseconds after the list area grows during which a following shrink still scrolls to the
     * recent comment; see scheduleCancelScrollToRecentOnShrink.
     */
    private static final int CANCEL_SCROLL_TO_RECENT_ON_SHRINK_TIMEOUT = 500;

    /**
     * What code handled by mHandler to clear mScrollToRecentOnShrink once the grace time above has
     * passed.
     */
    private static final int MESSAGE_CANCEL_SCROLL_TO_RECENT_ON_SHRINK = 3;

    // Number of comments we want to load with one remote request.
    private static final int COMMENT_PART_COUNT = 50;

    // Comment ID prefix that we use for comments sent to the server, but not yet seen in its comment list.
    private static final String COMMENT_SENT_ID_PREFIX = "sent~";

    // Number of reshares we request.
    private static final int RESHARE_COUNT = 20;

    /**
     * Screen the fragment was opened from; its ordinal travels in the arguments under KEY_CALLER,
     * and its title resource becomes the fragment title.
     */
    public enum CallerUi
    {
        DETAILS(R.string.details),
        FEED(R.string.feed),
        PLAYBACKS(R.string.playbacks),
        POPULAR(R.string.popular),
        PROFILE(R.string.profile)
        ;
        /**
         * String resource that getFragmentTitle shows.
         */
        public final int mTitleRes;

        private CallerUi(int titleRes)
        {
            mTitleRes = titleRes;
        }
    }

    /** Shows fragment for the specified item. */
    public static void showFor(ScreenNavigator navigator,
                               Fragment requester,
                               int requestCode,
                               SongboxListItemInfo item,
                               boolean openCommentsMode,
                               CallerUi caller)
    {
        // Items without a history ID are rejected, because that ID is what the refresh, comment
        // and like requests and canShowNewFragmentAbove rely on.
        if (item == null)
        {
            Log.d("SongDetailsFragment::showFor: no item");
        }
        else if (TextUtils.isEmpty(item.getHistoryId()))
        {
            Log.d("SongDetailsFragment::showFor: item with no ID");
            SongboxListItemInfo.dump(item, null, "item");
        }
        else
        {
            // The whole item goes into the arguments as well, so the screen can render it before
            // the first refresh returns.
            Bundle args = makeArguments(null, item, openCommentsMode, caller);
            SongDetailsFragment comp = new SongDetailsFragment();
            comp.setArguments(args);

            // With a requester the navigator can deliver a result back, as set in handleBackButton
            // and read with getResultItem; without one the fragment is simply shown.
            if (requester != null)
            {
                navigator.showForResult(comp, requester, requestCode);
            }
            else
            {
                navigator.show(comp);
            }
        }
    }

    /**
     * Shows fragment for the specified item ID.
     *
     * {@link #applyNewParameters(String, boolean) applyNewParameters}
     **/
    public static void showFor(ScreenNavigator navigator,
                               String itemId,
                               boolean openCommentsMode,
                               CallerUi caller)
    {
        // Nothing is shown for an empty ID, since the fragment would have nothing to load.
        if (TextUtils.isEmpty(itemId))
        {
            Log.d("SongDetailsFragment::showFor: no item ID");
        }
        else
        {
            // Only the ID goes into the arguments, so mItem stays null until the first refresh
            // completes and the full progress zone is shown meanwhile.
            Bundle args = makeArguments(itemId, null, openCommentsMode, caller);
            SongDetailsFragment comp = new SongDetailsFragment();
            comp.setArguments(args);
            navigator.show(comp);
        }
    }

    /**
     * If this fragment is the one that was {@link #showFor(ScreenNavigator, String, boolean, CallerUi) showFor}-ed
     * with the item ID specified, applies the new parameters to the fragment and returns <code>true</code>; returns
     * <code>false</code> otherwise.
     **/
    private boolean applyNewParameters(String itemId,
                                       boolean openCommentsMode)
    {
        boolean ok = false;

        // Only a fragment for the same item ID takes the new parameters; the comments mode can be
        // switched on here but never off.
        if (TextUtils.equals(itemId, mItemId))
        {
            // Switch to the comments mode, if so required.
            if (openCommentsMode)
            {
                mCommentsMode = true;
            }
            // When shown, the refresh runs at once; otherwise mRefreshOnShow defers it to
            // onFragmentShow.
            if (isFragmentShown())
            {
                if (mCommentsMode)
                {
                    scrollToRecentComment();
                }
                // also refresh, so that the latest comments are displayed.
                startRefreshData();
            }
            else
            {
                // If not shown - just refresh when the fragment gets shown.
                mRefreshOnShow = true;
            }
            ok = true;
        }
        return ok;
    }

    /**
     * Builds the arguments read back in onCreate. With an item, its own history ID is stored under
     * KEY_ITEM_ID, so both showFor overloads leave an ID there; a null caller is stored as the
     * ordinal of the first constant, DETAILS.
     */
    private static Bundle makeArguments(String itemId,
                                        SongboxListItemInfo item,
                                        boolean openCommentsMode,
                                        CallerUi caller)
    {
        Bundle args = new Bundle();
        if (item != null)
        {
            args.putString(KEY_ITEM_ID, item.getHistoryId());
            args.putParcelable(KEY_ITEM, item);
        }
        else
        {
            args.putString(KEY_ITEM_ID, itemId);
        }
        args.putBoolean(KEY_COMMENTS_MODE, openCommentsMode);
        args.putInt(KEY_CALLER, ((caller != null) ? caller.ordinal() : CallerUi.values()[0].ordinal()));
        return args;
    }

    /**
     * Returns true only when the new fragment is for a different item ID, so opening the same item
     * again does not stack a second copy. Example: this fragment for ID A and a new one for A give
     * false.
     */
    @Override
    public boolean canShowNewFragmentAbove(Fragment newFragment)
    {
        // the only reason for showing new copy of this fragment is if the new fragment has different parameters.
        String thisItemId = getArguments().getString(KEY_ITEM_ID);
        String thatItemId = newFragment.getArguments().getString(KEY_ITEM_ID);
        boolean argEquals = thisItemId.equals(thatItemId);
        Log.d("SongDetailsFragment::canShowNewFragmentAbove " + argEquals);
        return !argEquals;
    }

    /**
     * Reads the changed item that handleBackButton put in the result bundle; it is null when no
     * result item was set.
     */
    public static SongboxListItemInfo getResultItem(Bundle results)
    {
        SongboxListItemInfo item = results.getParcelable(KEY_RESULT_ITEM);
        return item;
    }

    /**
     * Delivers the periodic refresh and the delayed cancel of the scroll-on-shrink; stopTasks
     * removes all its messages.
     */
    private Handler mHandler;

    /**
     * History ID of the shown item; it is sent with every refresh, comment and like request and
     * matched against incoming news.
     */
    private String mItemId;
    /**
     * The shown item, null until it comes from the saved state, the arguments or the first
     * refresh. Its comment list holds the remote comments followed by mLocalCommentCount local
     * ones at the tail.
     */
    private SongboxListItemInfo mItem;
    /**
     * Whether to show the keyboard the next time the fragment is shown with an item; cleared after
     * one use.
     */
    private boolean mShowKeyboardOnShow;

    private CallerUi mCaller;

    private int mMaxCommentLength;

    /**
     * Art view outside the list, visible only on tablets in landscape; see updateOuterPicVisible.
     */
    private RemoteImageView3 mOuterImageView;

    /**
     * While set, a refresh that brings new comments scrolls to the latest one, and any comment
     * news triggers a refresh.
     */
    private boolean mCommentsMode;

    // How many of the trailing mItem.getComments() entries are those that we posted ourselves.
    private int mLocalCommentCount;

    /**
     * Non-null while registered, so startListeningToNews registers once and stopListeningToNews
     * unregisters once.
     */
    private SyncBroadcastReceiver mNewsReceiver;

    private ReshareHelper mReshareHelper;
    private MentionAutoCompleteHelper mMentionHelper;

    /**
     * Running refresh task or null; startRefreshData starts a new one only when this is null, and
     * the task clears it when its result arrives.
     */
    private ActiveSongboxTask mTaskRefresh;

    /**
     * Running comment post or null; at most one comment is posted at a time.
     */
    private CommentPlayHistoryTask mTaskComment;

    /**
     * Set when a refresh is due the next time the fragment is shown.
     */
    private boolean mRefreshOnShow;
    /**
     * Armed after sending a comment; while set, a shrink of the list area scrolls to the latest
     * comment.
     */
    private boolean mScrollToRecentOnShrink;

    private SetFlagForReviewTask mTaskFlagForReview;

    /**
     * Running like or unlike request; a new click cancels the previous one.
     */
    private CommentPlayHistoryTask mTaskLike;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Handles the two delayed messages of this fragment; any other What goes to the default
        // dispatch.
        mHandler = new Handler()
        {
            public void dispatchMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MESSAGE_REFRESH:
                        startRefreshData();
                        break;
                    case MESSAGE_CANCEL_SCROLL_TO_RECENT_ON_SHRINK:
                        unscheduleScrollToRecentOnShrink();
                        break;
                    default:
                        super.dispatchMessage(msg);
                        break;
                }
            }
        };

        Bundle args = getArguments();

        // Restores the caller from its stored ordinal, which makeArguments always writes.
        mCaller = CallerUi.values()[args.getInt(KEY_CALLER)];
        mItemId = args.getString(KEY_ITEM_ID);
        // The saved state wins over the arguments, so a mode reached after opening, for example by
        // sending a comment, survives recreation.
        mCommentsMode = (savedInstanceState != null)
                        ? savedInstanceState.getBoolean(KEY_COMMENTS_MODE)
                        : args.getBoolean(KEY_COMMENTS_MODE);
        // Without saved state, the keyboard is shown on first display exactly when the fragment
        // opened in comments mode.
        mShowKeyboardOnShow = (savedInstanceState != null)
                             ? savedInstanceState.getBoolean(KEY_SHOW_KEYBOARD_ON_SHOW)
                             : mCommentsMode;

        mItem = null;
        mLocalCommentCount = 0;

        // The saved mItem comes first, since it holds loaded parts and local comments; the
        // argument item is the fallback.
        if (savedInstanceState != null)
        {
            mItem = savedInstanceState.getParcelable(KEY_ITEM);
        }
        if (mItem == null)
        {
            mItem = args.getParcelable(KEY_ITEM);
        }
        if (mItem != null)
        {
            // re-count local comments
            ArrayList<Comment> comments = mItem.getComments();
            // Walks back from the last comment while comments are local, so the count is the
            // length of the local run at the tail. Example: IDs [x, sent~5, empty] stop at index
            // 0, giving (3 - 1) - 0 = 2.
            int idx = comments.size() - 1;
            while (idx >= 0 && isCommentLocal(comments.get(idx)))
            {
                --idx;
            }
            mLocalCommentCount = (comments.size() - 1) - idx;
        }
        mMaxCommentLength = getResources().getInteger(R.integer.max_comment_length);

        // Created here, before any view exists, because stopTasks calls stop on it.
        mReshareHelper = new ReshareHelper(getFragmentActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.song_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A click adds the edit text as a local comment and starts posting it.
        ViewUtil.setOnClickListener(getBtnSend(), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBtnSendClicked();
            }
        });

        // Every text change re-evaluates whether sending is allowed and whether the length warning
        // shows.
        getEdit().addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                updateCommentUiState();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        MainTabbedActivity activity = getFragmentActivity();
        // Adds mention auto-completion to the comment edit, using the activity's protocol and the
        // cached mention list; onDestroyView destroys it.
        mMentionHelper = new MentionAutoCompleteHelper(getEdit(),
                                                       getLayoutInflater(null),
                                                       activity.getPelvaZoProtocol(),
                                                       activity.getDataCache().getUserCache().getCacheMentions());

        // Initial state: the send button stays disabled while mItem is null or the edit holds only
        // spaces.
        updateCommentUiState();

        FastScrollView fastScrollView = (FastScrollView) findViewById(R.id.list_zone);
        // The list area changes height with the soft keyboard because getFragmentSoftInputMode
        // asks for SOFT_INPUT_ADJUST_RESIZE.
        fastScrollView.setOnSizeChangedListener(new com.pelvazo.common.view.FastScrollView.OnSizeChangedListener()
        {
            @Override
            public void onSizeChanged(View sender, int w, int h, int oldw, int oldh)
            {
                // while scrolling to recent on shrink is scheduled: a shrink (keyboard shown) scrolls to the
                // recent comment, a growth schedules cancelling of the pending scroll.
                if (mScrollToRecentOnShrink)
                {
                    if (h < oldh)
                    {
                        unscheduleScrollToRecentOnShrink();
                        scrollToRecentComment();
                    }
                    else if (h > oldh)
                    {
                        scheduleCancelScrollToRecentOnShrink();
                    }
                }
            }
        });

        // Does nothing while mItem is null; the first refresh calls it again once the item
        // arrives.
        initializeAdapter();

        restoreListViewState(savedInstanceState);

        // Makes the first onFragmentShow load fresh data even when an item was passed in.
        mRefreshOnShow = true;

        mOuterImageView = (RemoteImageView3) findViewById(R.id.shared_pic_outer);
        if (mItem != null)
        {
            setImageForImageView(mItem, mOuterImageView);
        }

        // Picks the inner or outer art view for the current orientation.
        Configuration configuration = getResources().getConfiguration();
        updateOuterPicVisible(configuration.orientation);
    }

    @Override
    public void onFragmentShow()
    {
        super.onFragmentShow();

        // A due refresh runs at most once per show.
        if (mRefreshOnShow)
        {
            mRefreshOnShow = false;
            startRefreshData();
        }
        // The five-minute timer is re-armed on every show, replacing any earlier queued message.
        scheduleRefreshData();

        startListeningToNews();

        // Needs mItem, since sending is disabled without one; when the item is still missing, the
        // first refresh shows the keyboard instead.
        if (mShowKeyboardOnShow && mItem != null)
        {
            mShowKeyboardOnShow = false; // just once, don't bother the user.
            showKeyboardForEdit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Switches which art view is visible when the orientation changes without recreating the
        // fragment.
        updateOuterPicVisible(newConfig.orientation);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // mItem is kept together with its local and pending comments, so onCreate can restore and
        // recount them.
        if (mItem != null)
        {
            outState.putParcelable(KEY_ITEM, mItem);
        }
        outState.putBoolean(KEY_COMMENTS_MODE, mCommentsMode);
        outState.putBoolean(KEY_SHOW_KEYBOARD_ON_SHOW, mShowKeyboardOnShow);
    }

    @Override
    public void onDestroyView()
    {
        // avoid leaks:
        getEdit().removeTextChangedListener(null);

        // Must run before mMentionHelper is nulled below, because stopTasks calls stopTask on it.
        stopTasks();

        mMentionHelper.onDestroy();
        mMentionHelper = null;

        // Clears the scroll-on-shrink flag; its cancel message is already gone through stopTasks.
        unscheduleScrollToRecentOnShrink();
        stopListeningToNews();

        super.onDestroyView();
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
    {
        return PelvaZoAnalytics.TwAnalyticScreen.SONGBOX_DETAILS;
    }

    @Override
    public String getFragmentTitle(boolean single) { return getString((mCaller != null) ? mCaller.mTitleRes : CallerUi.values()[0].mTitleRes); }

    @Override
    public int getFragmentSoftInputMode()
    {
        // Resizing the window for the keyboard is what lets the list area shrink and trigger the
        // scroll to the recent comment.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public boolean handleBackButton()
    {
        // If the item was modified here (got a like or something), report "result OK" and put the item in the
        // result bundle, so the caller can update its copy.
        SongboxListItemInfo original = getArguments().getParcelable(KEY_ITEM);
        // Only an item passed in the arguments can be compared; for the ID-based showFor original
        // is null and no result is set.
        if (original != null && mItem != null && !original.equalsIgnoringTimestamp(mItem))
        {
            Bundle resBundle = new Bundle();
            resBundle.putParcelable(KEY_RESULT_ITEM, mItem);
            setResult(Activity.RESULT_OK, resBundle);
        }
        return false; // the usual back handling still takes place.
    }

    @Override
    public Song getSongForPostAction()
    {
        Song song = null;
        // Null until the item is loaded.
        if (mItem != null)
        {
            song = mItem.createSong();
        }
        return song;
    }

    @Override
    public String getLyricsForPostAction()
    {
        String lyrics = null;
        // Lyrics are offered only when the item marks them available and the text is non-empty;
        // otherwise the result is null.
        if (mItem != null && mItem.areLyricsAvailable())
        {
            String itemLyrics = mItem.getLyrics();
            if (!TextUtils.isEmpty(itemLyrics))
            {
                lyrics = itemLyrics;
            }
        }
        return lyrics;
    }

    /**
     * Pending means not yet sent: a comment created locally has no comment ID.
     */
    private static boolean isCommentPending(Comment comment)
    {
        return (comment != null && TextUtils.isEmpty(comment.getCommentId()));
    }

    /**
     * Local covers both pending comments and sent ones carrying the sent prefix; only these belong
     * to the trailing local run counted by mLocalCommentCount.
     */
    private static boolean isCommentLocal(Comment comment)
    {
        boolean isLocal = false;
        if (comment != null)
        {
            String id = comment.getCommentId();
            if (TextUtils.isEmpty(id))
            {
                isLocal = true; // pending
            }
            else if (id.startsWith(COMMENT_SENT_ID_PREFIX))
            {
                isLocal = true; // posted comment that we still didn't see in the server's list.
            }
            // note: otherwise incoming with ID - not a local comment.
        }
        return isLocal;
    }

    /**
     * Gives a pending comment the ID made of the sent prefix and its time, so it stays local but
     * schedulePostComment no longer posts it. Example: time 42 gives sent~42.
     */
    private static void markPendingCommentAsSent(Comment comment)
    {
        if (comment != null && isCommentPending(comment))
        {
            comment.setCommentId(COMMENT_SENT_ID_PREFIX + comment.getTime());
        }
    }

    /**
     * Finds the footer by the ID assigned in setListAdapter; null before it has been added.
     */
    private LoadingFooterView getLoadingFooter()
    {
        return (LoadingFooterView) getListView().findViewById(R.id.listview_songbox_loading_footer);
    }

    @Override
    public void setListAdapter(ListAdapter adapter)
    {
        // The footer is added before the adapter is set, which older ListView versions require,
        // and only once thanks to the lookup.
        if (adapter != null && getLoadingFooter() == null)
        {
            LoadingFooterView footer = new LoadingFooterView(getActivity());
            footer.setId(R.id.listview_songbox_loading_footer);
            footer.setFooterVisible(false);
            getListView().addFooterView(footer);
        }
        super.setListAdapter(adapter);
    }

    /**
     * Lets the static Adapter build its rows through the fragment.
     */
    private interface ViewInflater
    {
        View inflateItemView(View scrapView, ViewGroup parent);
        View inflateCommentView(int idx, Comment comment, View scrapView, ViewGroup parent);
    }

    /**
     * Row 0 is the item header and the other rows are comments. When the item has an initial
     * comment, comment 0 is drawn inside the header, so position p maps to comment p; otherwise
     * position p maps to comment p - 1.
     */
    private static class Adapter extends BaseAdapter
    {
        private SongboxListItemInfo mItem;
        private ArrayList<Comment> mItems;
        private ViewInflater mViewInflater;

        public Adapter(SongboxListItemInfo item, ViewInflater viewInflater)
        {
            mItem = item;
            mItems = mItem.getComments();
            mViewInflater = viewInflater;
        }

        @Override
        public int getCount()
        {
            // Example: three comments without an initial comment give 4 rows, the header plus 3;
            // with one they give 3 rows, because comment 0 sits in the header.
            return mItems.size() + (mItem.hasInitialComment() ? 0 : 1);
        }

        @Override
        public Object getItem(int position)
        {
            Object item = null;
            // Position 0 is the header and yields null, as does any position at or past getCount.
            if (position > 0 && position < getCount())
            {
                item = mItems.get(position - (mItem.hasInitialComment() ? 0 : 1));
            }
            return item;
        }

        @Override
        public long getItemId(int position)
        {
            // Positive IDs derived from the position alone.
            return position + 1;
        }

        @Override
        public int getViewTypeCount()
        {
            // Two view types so header and comment views are recycled separately.
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Type 1 is the header at position 0, type 0 every comment row.
            return (position == 0) ? 1 : 0;
        }


        @Override
        public View getView(int position, View scrapView, ViewGroup parent)
        {
            View view;
            if (position == 0)
            {
                // The header is both initialized and updated on every bind, so a recycled header
                // shows the current item.
                view = mViewInflater.inflateItemView(scrapView, parent);
            }
            else
            {
                view = mViewInflater.inflateCommentView(position, (Comment) getItem(position), scrapView, parent);
            }
            return view;
        }
    }

    private void initializeAdapter()
    {
        // Builds the adapter once per view and only once an item exists; in comments mode the list
        // starts at the latest comment.
        if (getListAdapter() == null && mItem != null)
        {
            Adapter adapter = new Adapter(mItem, new ViewInflater()
            {
                @Override
                public View inflateItemView(View scrapView, ViewGroup parent)
                {
                    View view = scrapView;
                    // A recycled scrap view of the same type is reused; only a missing one is
                    // inflated.
                    if (view == null)
                    {
                        view = getLayoutInflater(null).inflate(R.layout.active_songbox_list_item_2, parent, false);
                    }

                    initializeItemView(view);
                    updateItemView(view);

                    return view;
                }

                @Override
                public View inflateCommentView(int idx, Comment comment, View scrapView, ViewGroup parent)
                {
                    View view = scrapView;
                    if (view == null)
                    {
                        view = getLayoutInflater(null).inflate(R.layout.comment_list_item_container, parent, false);
                    }

                    initializeCommentView(view, comment);

                    return view;
                }

            });

            setListAdapter(adapter);

            if (mCommentsMode)
            {
                scrollToRecentComment();
            }
        }
    }

    /**
     * Fills a comment row, or the header's initial-comment area, from one comment: avatar, handle
     * and text, with a tap on the avatar opening that user's profile.
     */
    private void initializeCommentView(View view, final Comment comment)
    {
        MainTabbedActivity activity = getFragmentActivity();

        AbsAppConfigSettings config = activity.getAppConfig();

        RemoteImageView2 avatar = (RemoteImageView2) view.findViewById(R.id.avatar);
        avatar.initialize(activity.getDataCache().getRemoteImageLoader(), BitmapCache.BitmapType.AVATAR_OTHER);
        avatar.setUrl(comment.getProfilePic());

        ViewUtil.setOnClickListener(avatar, new View.OnClickListener()
        {
            @Override
            public void onClick(View button)
            {
                UserProfileActivity activity = new UserProfileActivity();
                activity.setArguments(new UserId(comment.getUserUuid(), comment.getUserName()));
                getScreenNavigator().show(activity);
            }
        });

        TextView handleView = (TextView) view.findViewById(R.id.user_handle);
        // The handle is built from the user name through a string resource and then formatted per
        // user ID by TwUtils with the app config.
        String handle = getString(R.string.user_handle, comment.getUserName());
        handle = TwUtils.formatUserName(config, comment.getUserUuid(), handle);
        updateTextView(handleView, handle);

        TextView commentView = (TextView) view.findViewById(R.id.comment_text);
        // Null text hides the view in updateTextView.
        String text = TwUtils.formatComment(config, comment.getCommentText());
        updateTextView(commentView, text);
    }

    private void scrollToRecentComment()
    {
        scrollToRecentComment(false);
    }

    /**
     * With at most one child there is nothing on screen to animate from, so the list jumps;
     * otherwise it scrolls smoothly. The target is the last list position, which is the loading
     * footer once setListAdapter has added it.
     */
    private void scrollToRecentComment(boolean mayScrollToRecentOnShrink)
    {
        ListView listView = getListView();
        if (listView.getChildCount() <= 1)
        {
            listView.setSelection(listView.getCount() - 1);
        }
        else
        {
            listView.smoothScrollToPosition(listView.getCount() - 1);
        }

        // Only a send arms the follow-up scroll on shrink; every other call disarms it.
        if (mayScrollToRecentOnShrink)
        {
            scheduleScrollToRecentOnShrink();
        }
        else
        {
            unscheduleScrollToRecentOnShrink();
        }
    }

    /**
     * Sets up the header parts tied to the sender and the song, with profile links and the play,
     * comment and share buttons; likes, reshares, counts and time are set in updateItemView.
     */
    private void initializeItemView(View itemView)
    {
        CommentUser commentUser = mItem.getUserInfo();

        RemoteImageView3 headerAvatar = (RemoteImageView3) itemView.findViewById(R.id.header_avatar);

        String url = commentUser.getAvatarUrl();
        // Without an avatar URL, a small avatar URL is built from the sender's UUID.
        if (TextUtils.isEmpty(url))
        {
            url = GenericImageLoaderHelper.getUrlAvatar(commentUser.getUserUuid(), AvatarSize.SMALL);
        }

        headerAvatar.setUrl(url, BitmapCache.BitmapType.AVATAR_OTHER);
        View.OnClickListener avatarClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                UserProfileActivity activity = new UserProfileActivity();
                activity.setArguments(mItem.getUserInfo().getUserId());
                getScreenNavigator().show(activity);
            }
        };
        ViewUtil.setOnClickListener(headerAvatar, avatarClickListener);

        TextView headerHandle = (TextView)itemView.findViewById(R.id.header_user_handle);
        String commentUserHandle = getString(R.string.user_handle, commentUser.getUserName());
        headerHandle.setText(commentUserHandle);
        ViewUtil.setOnClickListener(headerHandle, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                UserId id = mItem.getUserInfo().getUserId();
                UserProfileActivity activity = new UserProfileActivity();
                activity.setArguments(id);
                getScreenNavigator().show(activity);
            }
        });

        itemView.findViewById(R.id.social_count_container).setVisibility(View.GONE);

        RemoteImageView3 sharedArt = (RemoteImageView3) itemView.findViewById(R.id.shared_pic);
        // On tablets in landscape the art is shown outside the list by mOuterImageView, so the
        // in-list copy is hidden.
        if (getFragmentActivity().isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            sharedArt.setVisibility(View.GONE);
        }
        else
        {
            setImageForImageView(mItem, sharedArt);
        }
        TextView songName = (TextView) itemView.findViewById(R.id.song_name);
        songName.setText(mItem.getTitle());
        TextView artistName = (TextView) itemView.findViewById(R.id.artist_name);
        artistName.setText(getString(R.string.by_song, mItem.getArtist()));

        View playButton = itemView.findViewById(R.id.play);
        if (playButton != null)
        {
            // if we press the play button, then the list item should NOT be pressed AND NOT be focused,
            // otherwise the button may be stuck in the pressed state.
            playButton.setFocusable(false);

            ViewUtil.setOnClickListener(playButton, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ContextSong song = mItem.getContextSong();

                    SongPreviewHelper helper = new SongPreviewHelper(getFragmentActivity());

                    helper.startPreviewOrShowSelectionDialog(song);
                }
            });
        }

        String lyrics = mItem.getLyrics();
        View lyricsContainer = itemView.findViewById(R.id.lyrics_container);
        TextView lyricsView = (TextView) itemView.findViewById(R.id.lyrics);
        // The lyrics block is hidden when there is no text.
        if (StringUtils.hasChars(lyrics))
        {
            lyricsView.setText(lyrics);
        }
        else
        {
            lyricsContainer.setVisibility(View.GONE);
        }

        // The comment button only focuses the edit and raises the keyboard.
        View commentButton = itemView.findViewById(R.id.comment);
        ViewUtil.setOnClickListener(commentButton, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showKeyboardForEdit();
            }
        });

        View shareButton = itemView.findViewById(R.id.btn_share);
        ViewUtil.setOnClickListener(shareButton, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getFragmentActivity().sendSongTo(SongDetailsFragment.this, mItem);
            }
        });

        // Clicks on the item itself lead nowhere here. Avoid click feedback by setting to null:
        itemView.setOnClickListener(null);
    }

    /**
     * Refreshes the header in place only when row 0 is on screen, in which case it is child 0; a
     * header off screen is filled when it is next bound.
     */
    private void updateItemView()
    {
        ListView listView = getListView();
        if (listView.getFirstVisiblePosition() == 0)
        {
            View itemView = listView.getChildAt(0);
            if (itemView != null)
            {
                updateItemView(itemView);
            }
        }
    }

    /**
     * Fills the header parts that change with likes, reshares, comments and time; runs on each
     * bind and through itemChanged.
     */
    private void updateItemView(View itemView)
    {
        MainTabbedActivity activity = getFragmentActivity();
        DataCache dataCache = activity.getDataCache();
        RemoteImageLoader remoteImageLoader = dataCache.getRemoteImageLoader();

        View clock = itemView.findViewById(R.id.clock);
        TextView time = (TextView) itemView.findViewById(R.id.time);
        // A zero or negative time hides both the clock icon and the relative time.
        if (mItem.getTime() <= 0)
        {
            clock.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
        }
        else
        {
            clock.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
            String when = getString(R.string.n_time_ago, TwUtils.getCompactRelativeTimeAgoString(getContext(), mItem.getTime()));
            time.setText(when);
        }

        ToggleImageButton likeButton = (ToggleImageButton) itemView.findViewById(R.id.like);
        // The listener is removed while the checked state is set, so showing the current value
        // does not fire onBtnLikeClicked.
        likeButton.setOnCheckedChangeListener(null);
        likeButton.setChecked(mItem.isLiked());
        likeButton.setOnCheckedChangeListener(new CheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(ToggleImageButton v, boolean value)
            {
                onBtnLikeClicked(value);
            }
        });

        View reshareButton = itemView.findViewById(R.id.reshare);

        // The reshare button appears only when the item has a share ID, and is disabled once the
        // current user is among the resharers.
        if (mItem.getResharesInfo().hasShareId())
        {
            ViewUtil.setOnClickListener(reshareButton, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBtnReshareClick();
                }
            });
            reshareButton.setVisibility(View.VISIBLE);
            reshareButton.setEnabled(!mItem.getResharesInfo().hasReshareBy(getUser().getUuid()));
        }
        else
        {
            reshareButton.setVisibility(View.GONE);
        }

        // Comment 0 is drawn here in the header; the Adapter's mapping skips it accordingly.
        if (mItem.hasInitialComment())
        {
            Comment comment = mItem.getComments().get(0);
            initializeCommentView(itemView, comment);
        }
        else
        {
            itemView.findViewById(R.id.initial_comment_container).setVisibility(View.GONE);
        }

        View likesContainer = itemView.findViewById(R.id.likes_container);
        List<Like> likes = mItem.getLikes();

        // The likes section is shown only with at least one listed like; its heading uses the
        // server-reported count, which is kept separately from the listed likes.
        if (!likes.isEmpty())
        {
            likesContainer.setVisibility(View.VISIBLE);
            TextView likesHeader = (TextView) itemView.findViewById(R.id.likes_header);
            int likeCount = mItem.getReportedLikeCount();
            String text = getResources().getQuantityString(R.plurals.N_likes, likeCount, likeCount);
            likesHeader.setText(text);

            GridView likesGrid = (GridView) itemView.findViewById(R.id.likes_grid);
            // Clicks are handled by the grid; the clicked child view's tag tells the like.
            likesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Object tag = view.getTag();
                    if (tag instanceof Like)
                    {
                        Like like = (Like) tag;
                        UserProfile profile = like.getUserProfile();

                        UserProfileActivity activity = new UserProfileActivity();
                        activity.setArguments(profile);
                        getScreenNavigator().show(activity);
                    }
                }
            });
            // The grid adapter is created on the first bind and refreshed with updateData on later
            // ones.
            UserAvatarAdapter adapter = (UserAvatarAdapter) likesGrid.getAdapter();;
            if (adapter == null)
            {
                adapter = new UserAvatarAdapter(likes, remoteImageLoader, BitmapCache.BitmapType.AVATAR_OTHER, getContext());
                likesGrid.setAdapter(adapter);
            }
            else
            {
                adapter.updateData(mItem.getLikes());
            }
        }
        else
        {
            likesContainer.setVisibility(View.GONE);
        }

        View resharesContainer = itemView.findViewById(R.id.reshares_container);
        // Reshares come from getShares given the sender's UUID; an empty list hides the section.
        List<UserProfile> reshares = mItem.getResharesInfo().getShares(mItem.getUserInfo().getUserUuid());

        if (!reshares.isEmpty())
        {
            resharesContainer.setVisibility(View.VISIBLE);
            TextView resharesHeader = (TextView) itemView.findViewById(R.id.reshares_header);
            int reshareCount = mItem.getReportedSharesCount();
            String text = getResources().getQuantityString(R.plurals.N_reshares, reshareCount, reshareCount);
            resharesHeader.setText(text);

            GridView resharesGrid = (GridView) itemView.findViewById(R.id.reshares_grid);
            resharesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Object tag = view.getTag();
                    if (tag instanceof UserProfile)
                    {
                        UserProfileActivity activity = new UserProfileActivity();
                        activity.setArguments((UserProfile) tag);
                        getScreenNavigator().show(activity);
                    }
                }
            });
            // Same create-once, update-later handling as the likes grid.
            UserAvatarAdapter adapter = (UserAvatarAdapter) resharesGrid.getAdapter();;
            if (adapter == null)
            {
                adapter = new UserAvatarAdapter(reshares, remoteImageLoader, BitmapCache.BitmapType.AVATAR_OTHER, getContext());
                resharesGrid.setAdapter(adapter);
            }
            else
            {
                adapter.updateData(reshares);
            }
        }
        else
        {
            resharesContainer.setVisibility(View.GONE);
        }

        TextView commentsHeader = (TextView) itemView.findViewById(R.id.comments_header);
        // The initial comment is shown in the header, so it is not counted. Example: 4 reported
        // with an initial comment give 3; a single reported initial comment gives 0 and hides the
        // heading.
        int commentsCount = mItem.getReportedCommentsCount();
        if (mItem.hasInitialComment())
        {
            --commentsCount;
        }
        if (commentsCount > 0)
        {
            commentsHeader.setVisibility(View.VISIBLE);
            String text = getResources().getQuantityString(R.plurals.N_comments, commentsCount, commentsCount);
            commentsHeader.setText(text);
        }
        else
        {
            commentsHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.community_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        int id = item.getItemId();

        // The flag entry sends the item for review; other entries go to the base class.
        if (id == R.id.menu_flag)
        {
            scheduleReview();
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Shows linkified text, or hides the view for null text; a missing view is ignored.
     */
    private static void updateTextView(TextView view, String value)
    {
        if (view != null)
        {
            if (value != null)
            {
                TwUtils.linkify(view, value);
                view.setVisibility(View.VISIBLE);
            }
            else
            {
                view.setVisibility(View.GONE);
            }
        }
    }

    // Updates the views after mItem has changed and stores the changed item in the data cache.
    private void itemChanged(boolean visible, boolean needListUpdate)
    {
        // A list update rebinds every row, the header included, and is needed whenever comments
        // were added or removed; otherwise only a visible header is refreshed.
        if (needListUpdate)
        {
            ((Adapter) getListAdapter()).notifyDataSetChanged();
        }
        else if (visible)
        {
            updateItemView();
        }

        // The item is stored in the data cache in every case, even when nothing is redrawn.
        getFragmentActivity().getDataCache().updateSongBoxItem(mItem);
    }

    private void setProgressVisibility(boolean visible)
    {
        View content = findViewById(R.id.progress_zone);
        // Before an item exists the full progress zone is used; afterwards it stays hidden and the
        // list footer shows loading, without retry text.
        if (mItem == null)
        {
            content.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        else
        {
            content.setVisibility(View.INVISIBLE);

            LoadingFooterView footerView = getLoadingFooter();
            footerView.showRetryText(false);
            footerView.setFooterVisible(visible);
        }
    }

    private void stopTasks()
    {
        // Drops both the refresh timer and any pending scroll-cancel message.
        mHandler.removeCallbacksAndMessages(null);
        // Each task is cancelled and its field cleared, so a later start is not blocked by a stale
        // reference.
        if (mTaskRefresh != null)
        {
            mTaskRefresh.cancel();
            mTaskRefresh = null;
        }
        if (mTaskComment != null)
        {
            mTaskComment.cancel();
            mTaskComment = null;
        }
        if (mTaskFlagForReview != null)
        {
            mTaskFlagForReview.cancel();
            mTaskFlagForReview = null;
        }
        if (mTaskLike != null)
        {
            mTaskLike.cancel();
            mTaskLike = null;
        }
        mReshareHelper.stop();
        mMentionHelper.stopTask();
    }

    private void scheduleRefreshData()
    {
        // Replaces any queued refresh so only one timer is pending.
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, AUTOMATIC_REFRESH_TIMEOUT);
    }

    /**
     * Starts one refresh request unless one is running. Each request asks for the comment part
     * that follows the remote comments already held, so repeated calls page through the comments.
     */
    private void startRefreshData()
    {
        if (mTaskRefresh == null)
        {
            mTaskRefresh = new ActiveSongboxTask(getFragmentActivity().getPelvaZoProtocol(), getUser().getUuid())
            {
                @Override
                public void onPostExecute(SongboxApiResponse songboxResponse)
                {
                    // A cancelled task's result is ignored; stopTasks has already cleared the
                    // field.
                    if (!isCancelled())
                    {
                        // Cleared first, so startRefreshData can be called below for the next
                        // comment part.
                        mTaskRefresh = null;
                        SongboxListItemInfo newItem = null;
                        if (isError())
                        {
                            Log.e("SongDetailsFragment::startRefreshData::onPostExecute: isError", getException());
                        }
                        else if (songboxResponse == null)
                        {
                            Log.d("SongDetailsFragment::startRefreshData::onPostExecute: no response");
                        }
                        else
                        {
                            ArrayList<SongboxListItemInfo> items = songboxResponse.getData();
                            int itemCnt = items.size();
                            // The first returned item is taken as the refreshed version.
                            if (itemCnt <= 0)
                            {
                                Log.d("SongDetailsFragment::startRefreshData::onPostExecute: no item");
                            }
                            else
                            {
                                newItem = items.get(0);
                            }
                        }
                        if (newItem == null)
                        {
                            // The error dialog appears only when nothing is displayed; with an
                            // item, a failed refresh just keeps the current data.
                            if (mItem == null)
                            {
                                // nothing to show at all. Notify user:
                                showCommunicationsError();
                            }
                        }
                        else
                        {
                            if (mItem == null)
                            {
                                // First load: take the loaded item as is, and show the keyboard once, if it
                                // was requested before the item was available.
                                mItem = newItem;
                                // Only stores the item in the cache here, since no list exists
                                // yet; initializeAdapter creates it.
                                itemChanged(false, false);
                                initializeAdapter();
                                if (isFragmentShown() && mShowKeyboardOnShow)
                                {
                                    mShowKeyboardOnShow = false;
                                    showKeyboardForEdit();
                                }
                                // The outer art could not be set in onActivityCreated without an
                                // item.
                                setImageForImageView(mItem, mOuterImageView);
                                // Enables sending now that an item exists.
                                updateCommentUiState();
                            }
                            else
                            {
                                // Merges likes, reshares and new comments into the existing mItem;
                                // true when any new comment remains after dropping duplicates of
                                // local ones.
                                boolean needScrollToRecentComment = applyLoadedInfo(newItem);
                                if (mCommentsMode && needScrollToRecentComment)
                                {
                                    scrollToRecentComment();
                                }
                            }

                            // Comments come in parts. Load the next part while the server reports more comments
                            // than we have and the last part was non-empty.
                            if ((mItem.getComments().size() - mLocalCommentCount) < mItem.getReportedCommentsCount()
                                                                               &&
                                newItem.getComments().size() > 0)
                            {
                                // Example: with 120 reported and parts of 50, the held remote
                                // comments grow 50, 100, 120 and then the chain stops; an empty
                                // part also stops it when the server reports more than it returns.
                                startRefreshData();
                            }
                            else
                            {
                                // all comments from the server are loaded, let's also send any pending ones.
                                schedulePostComment();
                            }
                        }
                        // Still null means no further part was started and the chain has ended, so
                        // progress is hidden and the timer re-armed; while parts load, the footer
                        // stays visible.
                        if (mTaskRefresh == null)
                        {
                            setProgressVisibility(false);
                            scheduleRefreshData();
                        }
                    }
                }
            };

            // Shown before the request runs and hidden when the chain ends.
            setProgressVisibility(true);

            mTaskRefresh.setTwobbleId(mItemId);
            // The start offset counts only remote comments, since local ones are not in the
            // server's list yet. Example: 52 held with 2 local start at 50.
            mTaskRefresh.setCommentStart((mItem != null) ? (mItem.getComments().size() - mLocalCommentCount) : 0);
            mTaskRefresh.setCommentLimit(COMMENT_PART_COUNT);

            ActiveSongboxRequest request = new ActiveSongboxRequest(getFragmentActivity().getPelvaZoProtocol(),
                                                                    getUser().getUuid(),
                                                                    getApplicationContext());
            // Asks for up to RESHARE_COUNT reshares with each refresh.
            request.setShares(RESHARE_COUNT);
            mTaskRefresh.execute(request);
        }
    }

    private void showCommunicationsError()
    {
        // Shows the network error dialog with an OK button through the navigator.
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.setArgumentsForOk();
        getScreenNavigator().show(dialog);
    }

    /**
     * Copies likes, reshare data and counts from the refreshed item, inserts new remote comments
     * before the local run and drops local comments the server now lists. Returns true when at
     * least one new comment is left.
     */
    private boolean applyLoadedInfo(SongboxListItemInfo newItem)
    {
        // Only comment additions are handled, not deletions.

        boolean result = true;

        ArrayList<Comment> comments = mItem.getComments();

        mItem.setReportedLikeCount(newItem.getReportedLikeCount());
        ArrayList<Like> likes = mItem.getLikes();
        likes.clear();
        ArrayList<Like> newLikes = newItem.getLikes();
        likes.addAll(newLikes);

        mItem.getResharesInfo().setShares(newItem.getResharesInfo().getCloneOfShares());

        mItem.setReportedSharesCount(newItem.getReportedSharesCount());

        // The reported count never falls below the remote comments already held. Example: 50 held
        // while the server reports 48 keeps 50.
        int localRemoteCommentCount = comments.size() - mLocalCommentCount;
        int newReportedCommentCount = newItem.getReportedCommentsCount();
        newReportedCommentCount = Math.max(localRemoteCommentCount, newReportedCommentCount);
        mItem.setReportedCommentsCount(newReportedCommentCount);

        ArrayList<Comment> newComments = newItem.getComments();
        int newCnt = newComments.size();
        int newInComments = newCnt;
        if (newCnt > 0)
        {
            // new remote comments go before the local ones.
            comments.addAll(comments.size() - mLocalCommentCount, newComments);

            // Local comments that have just arrived from the server (same user and text) are removed,
            // the server's versions are kept.
            if (mLocalCommentCount > 0)
            {
                // Walks the local run from its end. Each removal lowers both comments.size() and
                // mLocalCommentCount by one, so the lower bound stays the same index. A local
                // comment that matches a new one by user UUID and text is removed, keeping the
                // server's copy.
                for (int idx = comments.size() - 1;
                     idx >= (comments.size() - mLocalCommentCount);
                     --idx)
                {
                    Comment pendingComment = comments.get(idx);
                    int newIdx;
                    for (newIdx = 0; newIdx < newCnt; ++newIdx)
                    {
                        Comment newComment = newComments.get(newIdx);
                        if (TextUtils.equals(pendingComment.getUserUuid(), newComment.getUserUuid()) &&
                            TextUtils.equals(pendingComment.getCommentText(), newComment.getCommentText()))
                        {
                            break; // the comment that we get IS one of the local ones.
                        }
                    }
                    // A match removes the local copy and does not count the server's copy as new.
                    if (newIdx < newCnt)
                    {
                        comments.remove(idx);
                        --mLocalCommentCount;
                        --newInComments;
                    }
                }
            }
        }

        // The list is rebuilt only when comments came in; otherwise a visible header is updated.
        itemChanged(true, newCnt > 0);

        // Example: two new comments, one matching a local one, leave newInComments at 1 and return
        // true; a single matching one leaves 0 and returns false.
        return (newInComments > 0) ? result : !result;
    }

    private void showKeyboardForEdit()
    {
        // Focuses the comment edit and asks the input method to show the keyboard implicitly.
        CurrentWordAutoCompleteTextView edit = getEdit();
        edit.requestFocus();

        InputMethodManager service = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        service.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboardForEdit()
    {
        // Hides the keyboard attached to the edit's window.
        InputMethodManager service = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        service.hideSoftInputFromWindow(getEdit().getWindowToken(), 0);
    }


    /**
     * Posts the first pending comment of the local run when no post is running, skipping ones
     * already sent. Example: a run [sent, pending, pending] posts the second; the third waits
     * until postCommentCompleted calls this again.
     */
    private void schedulePostComment()
    {
        if (mItem != null && mTaskComment == null && mLocalCommentCount > 0)
        {
            ArrayList<Comment> comments = mItem.getComments();
            int cnt = comments.size();
            int idx = (cnt - mLocalCommentCount);
            while (idx < cnt && !isCommentPending(comments.get(idx)))
            {
                ++idx;
            }
            if (idx < cnt)
            {
                final Comment commentToPost = comments.get(idx);

                MainTabbedActivity activity = getFragmentActivity();
                PelvaZoProtocol protocol = activity.getPelvaZoProtocol();

                CommentPlayHistoryRequest request = new CommentPlayHistoryRequest(protocol,
                                                                                  mItemId,
                                                                                  false, // adding a comment
                                                                                  false, // not-an-intersting-value
                                                                                  commentToPost.getCommentText());

                mTaskComment = new CommentPlayHistoryTask(protocol, request)
                {
                    @Override
                    public void onPostExecute(Integer errorCode)
                    {
                        if (!isCancelled())
                        {
                            mTaskComment = null;
                            // Error code 0 means success; any other code is treated as a failure.
                            postCommentCompleted(commentToPost, errorCode == 0, errorCode, null);
                        }
                    }
                    @Override
                    protected void onError(Throwable e)
                    {
                        if (!isCancelled())
                        {
                            mTaskComment = null;
                            postCommentCompleted(commentToPost, false, 0, e);
                        }
                    }
                };
                mTaskComment.execute();
                getFragmentActivity().logObveFenAction(ObveFenAction.COMMUNITY_SONG_COMMENT);
            }
        }
    }

    /**
     * Handles the result of one comment post and then tries the next pending comment.
     */
    private void postCommentCompleted(Comment comment, boolean succeeded, int errorCode, Throwable exception)
    {
        Log.d("SongDetailsFragment::postCommentCompleted: comment[" + comment + "] succeeded=" + succeeded + " err=" + errorCode + " exc=" + exception);

        // make sure that the comment is still among the local ones.
        ArrayList<Comment> comments = mItem.getComments();
        int cnt = comments.size();
        // The comment is looked up by identity within the local run, since a refresh may already
        // have removed it in favour of the server's copy.
        int idx = (cnt - mLocalCommentCount);
        while (idx < cnt && comments.get(idx) != comment)
        {
            ++idx;
        }
        if (idx >= cnt)
        {
            // the comment is no longer in the list, nothing to do.
            Log.d("SongDetailsFragment::postCommentCompleted: comment[" + comment + "] not found in list, cheers!");
        }
        else if (!succeeded)
        {
            // server failed to receive comment!
            Log.d("SongDetailsFragment::postCommentCompleted: comment[" + comment + "] failed err=" + errorCode + " exc=" + exception);
            // Removed from the local run, keeping mLocalCommentCount in step with the tail.
            comments.remove(idx);
            --mLocalCommentCount;
            itemChanged(false, true);
            CurrentWordAutoCompleteTextView editView = getEdit();
            if (editView.length() <= 0)
            {
                // restore the comment that we couldn't post. Unless the user has already started putting in the new one.
                editView.setText(comment.getCommentText());
            }
            showCommunicationsError();
        }
        else
        {
            // The comment stays local until it shows up in the server's list on a later refresh.
            markPendingCommentAsSent(comment);
            // Redraws the list; the comment keeps its place at the tail as a sent local comment.
            itemChanged(false, true);
            getAnalytics().logMetric(PelvaZoAnalytics.GA_METRIC_COMMENT, 1L);
            getAnalytics().logSocial(PelvaZoAnalytics.Network.PELVAZO.toString(), "comment", mItem.getHistoryId());
        }

        // attempt sending another comment, if there are any pending
        schedulePostComment();
    }


    private CurrentWordAutoCompleteTextView getEdit()
    {
        return (CurrentWordAutoCompleteTextView) findViewById(R.id.comment_edit);
    }

    private Button getBtnSend()
    {
        return (Button) findViewById(R.id.send);
    }

    /**
     * Sending needs an item and at least one non-space character; the warning shows once the text
     * length reaches the configured maximum.
     */
    private void updateCommentUiState()
    {
        String text = getEdit().getText().toString();
        boolean enable = (mItem != null && StringUtils.hasNonSpaceChars(text));
        boolean showExclamation = (text.length() >= mMaxCommentLength);
        getBtnSend().setEnabled(enable);
        findViewById(R.id.exclamation).setVisibility(showExclamation ? View.VISIBLE : View.INVISIBLE);
    }

    private void onBtnSendClicked()
    {
        Log.d("SongDetailsFragment::onBtnSendClicked: ");
        // Without an item there is nothing to comment on, so the text is left in the edit.
        if (mItem == null)
        {
            Log.d("SongDetailsFragment::onBtnSendClicked: no item yet");
        }
        else
        {
            User user = getUser();
            // An unverified user is asked to log in and the text stays in the edit.
            if (!user.isVerified())
            {
                Log.d("SongDetailsFragment::onBtnSendClicked: user is not logged in. Request login");
                requestLogin();
            }
            else
            {
                // The edit is cleared before the empty check, so input of only spaces is discarded
                // as well.
                String text = getEdit().getText().toString().trim();
                getEdit().setText(null);

                if (TextUtils.isEmpty(text))
                {
                    Log.d("SongDetailsFragment::onBtnSendClicked: no text");
                }
                else
                {
                    hideKeyboardForEdit();

                    // add a local comment at the end of the comments list; it is posted afterwards.
                    Comment comment = new Comment(text,
                                                  user.getScreenName(),
                                                  user.getUuid(),
                                                  Long.toString(System.currentTimeMillis() / 1000));
                    // The comment's time is the current time in whole seconds as text, later
                    // reused in its sent ID; appending it extends the local run at the tail by
                    // one.
                    mItem.getComments().add(comment);
                    ++mLocalCommentCount;

                    itemChanged(false, true);
                    // Sending switches to comments mode, so later refreshes keep the newest
                    // comment in view.
                    mCommentsMode = true;
                    scrollToRecentComment(true); // scroll becomes smooth if there are items in the list!

                    // send...
                    schedulePostComment();
                }
            }
        }
    }

    /**
     * Starts one flag-for-review request for the loaded item; while mTaskFlagForReview is set,
     * further requests are only logged.
     */
    private void scheduleReview()
    {
        Log.d("SongDetailsFragment::scheduleReview:");
        if (mTaskFlagForReview != null)
        {
            Log.d("SongDetailsFragment::scheduleReview: already running");
        }
        else if (mItem == null)
        {
            Log.d("SongDetailsFragment::scheduleReview: no item yet");
        }
        else
        {
            SongboxListItemInfo.dump(mItem, null, "SongDetailsFragment::scheduleReview");

            mTaskFlagForReview = new SetFlagForReviewTask(getApplicationContext(),
                                                          getFragmentActivity().getPelvaZoProtocol(),
                                                          mItem.getHistoryId());
            mTaskFlagForReview.execute();
        }
    }

    private void onBtnReshareClick()
    {
        Log.d("SongDetailsFragment::onBtnReshareClick:");
        if (mItem == null)
        {
            Log.d("SongDetailsFragment::onBtnReshareClick: no item yet");
        }
        else
        {
            User user = getUser();
            // An unverified user is asked to log in; otherwise the reshare is scheduled and the
            // header redrawn.
            if (!user.isVerified())
            {
                Log.d("SongDetailsFragment::onBtnReshareClick: user is not logged in. Request login");
                requestLogin();
            }
            else
            {
                mReshareHelper.schedule(mItem, this);

                itemChanged(true, false);
            }
        }
    }

    private void onBtnLikeClicked(final boolean value)
    {
        Log.d("SongDetailsFragment::onBtnLikeClicked: v=" + value);

        // A previous like request is cancelled first, so only the latest click's result is
        // applied.
        if (mTaskLike != null)
        {
            mTaskLike.cancel();
            mTaskLike = null;
        }
        if (mItem == null)
        {
            Log.d("SongDetailsFragment::onBtnLikeClicked: no item yet");
        }
        else
        {
            User user = getUser();
            if (!user.isVerified())
            {
                Log.d("SongDetailsFragment::onBtnLikeClicked: user is not logged in. Request login");
                requestLogin();
            }
            else
            {
                // The like is applied locally first, before the server replies; a failed request
                // undoes this local state.
                mItem.setLiked(value);
                // Example: 5 reported likes become 6 on like or 4 on unlike, and the user's own
                // Like entry is added or removed to match.
                int reportedLikeCount = mItem.getReportedLikeCount();
                if (value)
                {
                    ++reportedLikeCount;
                    mItem.addLike(new Like(user.getScreenName(), user.getUuid()));
                }
                else
                {
                    --reportedLikeCount;
                    mItem.removeLikeByUuid(user.getUuid());
                }
                mItem.setReportedLikeCount(reportedLikeCount);

                itemChanged(true, false);

                MainTabbedActivity activity = getFragmentActivity();
                PelvaZoProtocol protocol = activity.getPelvaZoProtocol();
                getFragmentActivity().logObveFenAction(ObveFenAction.COMMUNITY_SONG_LIKE);
                CommentPlayHistoryRequest request = new CommentPlayHistoryRequest(protocol,
                                                                                  mItemId,
                                                                                  true, // liking
                                                                                  value, // liking or unliking
                                                                                  null);

                mTaskLike = new CommentPlayHistoryTask(protocol, request)
                {
                    @Override
                    public void onPostExecute(Integer errorCode)
                    {
                        if (!isCancelled())
                        {
                            mTaskLike = null;
                            postLikeCompleted(value, errorCode == 0, errorCode, null);
                        }
                    }
                    @Override
                    protected void onError(Throwable e)
                    {
                        if (!isCancelled())
                        {
                            mTaskLike = null;
                            postLikeCompleted(value, false, 0, e);
                        }
                    }
                };
                mTaskLike.execute();

                // The same event name is logged as a simple event and as a social action on this
                // item.
                String eventName = (value ? "single_like_twobble" : "single_unlike_twobble");
                logSimpleEvent(eventName);
                getAnalytics().logSocial(PelvaZoAnalytics.Network.PELVAZO.toString(), eventName, mItem.getHistoryId());
            }
        }
    }

    private void postLikeCompleted(boolean value, boolean succeeded, int errorCode, Throwable exception)
    {
        Log.d("SongDetailsFragment::postLikeCompleted: v=" + value + " succeeded=" + succeeded + " err=" + errorCode + " exc=" + exception);
        // On failure, reverses exactly what onBtnLikeClicked applied for the same value. Example:
        // a failed like takes 6 back to 5 and removes the user's Like.
        if (!succeeded)
        {
            // server failed to receive the like!
            Log.d("SongDetailsFragment::postLikeCompleted: v=" + value + " failed err=" + errorCode + " exc=" + exception);
            // undo the local change, so that the item matches the server again.
            User user = getUser();
            mItem.setLiked(!value);
            int reportedLikeCount = mItem.getReportedLikeCount();
            if (value)
            {
                --reportedLikeCount;
                mItem.removeLikeByUuid(user.getUuid());
            }
            else
            {
                ++reportedLikeCount;
                mItem.addLike(new Like(user.getScreenName(), user.getUuid()));
            }
            mItem.setReportedLikeCount(reportedLikeCount);
            itemChanged(true, false);
        }
        else
        {
            // Success logs +1 for a like and -1 for an unlike.
            getAnalytics().logMetric(PelvaZoAnalytics.GA_METRIC_LIKE, (value ? 1 : -1));
        }
    }

    private void requestLogin()
    {
        Log.d("SongDetailsFragment::requestLogin: ");
        getFragmentActivity().getLoginHelper().login(this);
    }

    /**
     * Arms the scroll-on-shrink and drops any pending cancel, so it stays armed until a size
     * change.
     */
    private void scheduleScrollToRecentOnShrink()
    {
        mScrollToRecentOnShrink = true;
        mHandler.removeMessages(MESSAGE_CANCEL_SCROLL_TO_RECENT_ON_SHRINK);
    }

    /**
     * Disarms it and drops any pending cancel message.
     */
    private void unscheduleScrollToRecentOnShrink()
    {
        mScrollToRecentOnShrink = false;
        mHandler.removeMessages(MESSAGE_CANCEL_SCROLL_TO_RECENT_ON_SHRINK);
    }

    /**
     * After the list grows, the arm lasts for CANCEL_SCROLL_TO_RECENT_ON_SHRINK_TIMEOUT; a shrink
     * within that time still scrolls, afterwards the handler disarms it. Each growth restarts the
     * delay.
     */
    private void scheduleCancelScrollToRecentOnShrink()
    {
        mHandler.removeMessages(MESSAGE_CANCEL_SCROLL_TO_RECENT_ON_SHRINK);
        mHandler.sendEmptyMessageDelayed(MESSAGE_CANCEL_SCROLL_TO_RECENT_ON_SHRINK, CANCEL_SCROLL_TO_RECENT_ON_SHRINK_TIMEOUT);
    }

    /**
     * Registers for news broadcasts once; the receiver hands the response extra to
     * checkReceiverNews.
     */
    private void startListeningToNews()
    {
        if (mNewsReceiver == null)
        {
            mNewsReceiver = new SyncBroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    NewsNotifierResponse news = intent.getParcelableExtra("response");
                    checkReceiverNews(news);
                }
            };
            IntentFilter filter = new IntentFilter("com.pelvazo.lyricplayer.android.NOTIFICATION_RESPONSE");
            filter.addCategory(getContext().getPackageName());
            mNewsReceiver.register(getContext(), filter);
        }
    }

    /**
     * Unregisters and clears the field, so the next show registers again.
     */
    private void stopListeningToNews()
    {
        if (mNewsReceiver != null)
        {
            mNewsReceiver.unregister(getContext());
            mNewsReceiver = null;
        }
    }

    /**
     * Decides whether broadcast news concern this item and starts a refresh if they do.
     */
    private void checkReceiverNews(NewsNotifierResponse news)
    {
        Log.d("SongDetailsFragment::checkReceiverNews: news.cnt=" + ((news != null) ? news.getItems().size() : 0));

        if (news != null)
        {
            boolean forMe = false;
            boolean forMyComments = false;
            for (NewsNotifierResponse.Item curItem: news.getItems())
            {
                // In comments mode, any comment news may concern this item.
                if (mCommentsMode)
                {
                    if (curItem.getType() == NewsNotifierResponse.Item.Type.COMMENTS
                        || curItem.getType() == NewsNotifierResponse.Item.Type.COMMENT_REPLIES)
                    {
                        forMe = true;
                    }
                }

                String actionUrl = curItem.getActionUrl();
                // News without an action URL can count only through the comments-mode check above.
                if (TextUtils.isEmpty(actionUrl))
                {
                    continue;
                }
                Uri uri = Uri.parse(actionUrl);
                // The item ID is taken from the twobble query parameter of the action URL.
                String twobble = uri.getQueryParameter("twobble");
                if (TextUtils.equals(mItemId, twobble))
                {
                    forMe = true;
                    if (curItem.getType() == NewsNotifierResponse.Item.Type.COMMENTS
                        || curItem.getType() == NewsNotifierResponse.Item.Type.COMMENT_REPLIES)
                    {
                        forMyComments = true;
                        // Comment news for this item settles both flags, so the loop stops.
                        break;
                    }
                }
            }
            if (forMe)
            {
                Log.d("SongDetailsFragment::checkReceiverNews: there's news for me" + (forMyComments ? " and my comments" : ""));
                if (forMyComments)
                {
                    // Comment news for this item turns on comments mode, so the refresh scrolls to
                    // the new comments.
                    mCommentsMode = true;
                }
                startRefreshData();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(R.id.menu_now_playing);
        menuItem.setVisible(true);

        // The refresh entry is hidden; refreshes run on show, on news and by timer.
        menu.findItem(R.id.menu_refresh).setVisible(false);
    }

    private void updateOuterPicVisible(int orientation)
    {
        // Only tablets switch art views; landscape shows the outer art and hides the in-list one,
        // portrait the reverse. The in-list art is absent when the header row is not laid out.
        if (getFragmentActivity().isTablet())
        {
            View listArtPic = getListView().findViewById(R.id.shared_pic);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mOuterImageView.setVisibility(View.VISIBLE);
                if (listArtPic != null)
                {
                    listArtPic.setVisibility(View.GONE);
                }
            }
            else
            {
                mOuterImageView.setVisibility(View.GONE);
                if (listArtPic != null)
                {
                    listArtPic.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Uses the item's share image URL, or else an album-art request URI for the song, square and
     * sized to the screen's smaller side.
     */
    private void setImageForImageView(SongboxListItemInfo item, RemoteImageView3 imageView)
    {
        String url = item.getShareImageUrl();
        if (TextUtils.isEmpty(url))
        {
            int artMaxSize = AndroidUtils.getScreenMinSize(getContext());
            AlbumArtRequest albumArtRequest = new AlbumArtRequest(item.createSong(), artMaxSize, artMaxSize, null);
            url = albumArtRequest.toUri();
        }
        imageView.setUrl(url);
    }
}
