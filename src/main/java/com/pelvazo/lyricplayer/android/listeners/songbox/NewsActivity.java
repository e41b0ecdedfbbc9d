/*
 * Shows a news feed of activity around the user's songs and profile. Pages of raw NewsFeedResponse
 * entries come from the user's news cache, page 0 through doRefreshData and later pages through
 * doExpandListDownward. createListItemsFromResponse turns each page into SongboxImageGroupItem
 * rows, which the base class receives through onItemsReceived. createListAdapter shows those rows
 * as a grid on tablets, with a column count that follows orientation, and as a list elsewhere. A
 * click opens the item's action URL if it has one; otherwise it opens song details or a user
 * profile, depending on the item type. mTaskRefresh and mTaskExpand each allow only one request of
 * their kind in flight; stopTasks cancels both.
 */
package com.pelvazo.lyricplayer.android.listeners.songbox;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvazo.common.Log;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.media.album.RemoteImageLoader;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.network.NetworkDataError;
import com.pelvazo.common.twapi.AvatarSize;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.model.NewsFeedResponse;
import com.pelvazo.lyricplayer.android.MainTabbedActivity;
import com.pelvazo.lyricplayer.android.adapters.GridAdapter;
import com.pelvazo.lyricplayer.android.cache.CacheDataHandler;
import com.pelvazo.lyricplayer.android.cache.Cancellable;
import com.pelvazo.lyricplayer.android.cache.DataCache;
import com.pelvazo.lyricplayer.android.common.AbsAppConfigSettings;
import com.pelvazo.lyricplayer.android.common.NotificationUtilities;
import com.pelvazo.lyricplayer.android.common.TwUtils;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.views.listitems.model.SongboxImageGroupItem;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseFeedListFragment
{
    /**
     * Serves as the page size sent with every news request and as the divisor that turns the raw
     * entry count into the next page number in doExpandListDownward.
     */
    private static final int DEFAULT_ITEMS_PER_PAGE = 20;
    /**
     * Bundle key that makeArguments writes and onCreate reads back.
     */
    private static final String KEY_FROM_NOTIFICATION = "NewsActivity.from_notification";

    /**
     * Grid column counts for portrait (3) and landscape (5); only the tablet grid adapter uses
     * them.
     */
    private final int GRID_COLUMNS_PORT = 3;
    private final int GRID_COLUMNS_LAND = 5;
    
    /**
     * Set by initAdapterConfig from the current orientation; correctAdapterConfig compares old and
     * new values to decide whether the adapter must be rebuilt.
     */
    private int mColumns; // the number of columns used for the Grid view
	
	// Used to make sure we are only running one task at a time
    private Cancellable mTaskRefresh;
    /**
     * Both tasks are non-null only while a request is pending; each handler's onStopLoad and
     * stopTasks set them back to null, which re-enables the matching doRefreshData or
     * doExpandListDownward.
     */
    private Cancellable mTaskExpand;

    /**
     * -1 means no expansion since the last refresh, so the first expansion always uses the page
     * derived from mRawItemCount; doRefreshData resets it to -1.
     */
    private int mLastPageNumber = -1;
    /**
     * Number of raw entries in the latest response, counted before conversion; conversion can drop
     * or split entries, so it can differ from the number of list items.
     */
    private int mRawItemCount;
    /**
     * When true, the first refresh passes true as the last getData argument even though the list
     * is still empty.
     */
    private boolean mFromNotification;

    /**
     * Passes fixed settings to the base feed fragment; the fragment's own state is set up in
     * onCreate.
     */
    public NewsActivity()
    {
        super(true, 19);
    }

    /**
     * Builds the argument bundle that onCreate reads, so it must be attached with setArguments
     * before the fragment is created.
     */
    public static Bundle makeArguments(boolean fromNotification)
    {
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM_NOTIFICATION, fromNotification);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Reset on every create, so the first expansion before any response starts at page 0.
        mRawItemCount = 0;
        final Bundle args = getArguments();
        // Missing arguments or a missing key both count as not opened from a notification.
        mFromNotification = args != null && args.getBoolean(KEY_FROM_NOTIFICATION);

        // Columns must be known before the first createListAdapter call, because the grid adapter
        // takes mColumns as it is constructed.
        initAdapterConfig();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // A rotation may switch between 3 and 5 columns; correctAdapterConfig rebuilds the adapter
        // only if the count changed.
        correctAdapterConfig();
    }

    @Override
    public void onFragmentShow()
    {
        super.onFragmentShow();
    	// Rechecks orientation each time the fragment is shown, so the grid's column count matches
    	// the current orientation.
    	correctAdapterConfig();
    }

    /**
     * Recomputes mColumns and replaces the adapter only on a change. For example, rotating from
     * portrait (3) to landscape (5) builds a new adapter over the same items, while a
     * configuration change that keeps the orientation leaves the current adapter in place.
     */
    private void correctAdapterConfig()
    {
        final int oldColumns = mColumns;

        initAdapterConfig();

        if(mColumns != oldColumns)
        {
        	//createListAdapter will correctly make a Grid or List adapter
        	setListAdapter(createListAdapter());
        }
    }

    private void initAdapterConfig()
    {
        // Any orientation other than landscape, including undefined, falls back to the portrait
        // count of 3.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mColumns = GRID_COLUMNS_LAND;
        }
        else
        {
            mColumns = GRID_COLUMNS_PORT;
        }
    }

    @Override
    public String getFragmentTitle(boolean isSingleFragment)
    {
        return getString(R.string.news);
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
    {
        return PelvaZoAnalytics.TwAnalyticScreen.SONGBOX_NEWS;
    }

    /**
     * The adapters tag each news row view with its SongboxImageGroupItem; views without such a tag
     * are handled by the base fragment.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        final Object tag = v.getTag();

        if(tag instanceof SongboxImageGroupItem)
        {
            final SongboxImageGroupItem item = (SongboxImageGroupItem)tag;
            onNewsItemClicked(item);
        }
        else
        {
            super.onListItemClick(l, v, position, id);
        }
    }

    /**
     * A non-empty click URL takes priority over the item type. Mention, reshare and generic items
     * without a URL do nothing, because the switch has no case for them.
     */
    private void onNewsItemClicked(SongboxImageGroupItem item) {
    	final String actionUrl = item.getClickUrl();
        if(StringUtils.hasChars(actionUrl))
        {
            // ACTION_VIEW lets the system choose which app opens the URI; if no activity can
            // handle it, startActivity throws ActivityNotFoundException.
            final Intent actionIntent = new Intent(Intent.ACTION_VIEW);
            actionIntent.setData(Uri.parse(actionUrl));
            startActivity(actionIntent);
        }
        else
        {
            // Empty URL, so we will take our own action
            switch(item.getType())
            {
                // These types carry the "history_id" that createListItemsFromResponse stored in
                // the base info, and it selects the song whose details are shown.
                case SongboxImageGroupItem.TYPE_LIKE:
                case SongboxImageGroupItem.TYPE_COMMENT:
                case SongboxImageGroupItem.TYPE_TRENDING:
                {
                	final String historyId = (String)item.getBaseInfo().get("history_id");
                    SongDetailsFragment.showFor(getScreenNavigator(), historyId, false, null);
                } break;

                case SongboxImageGroupItem.TYPE_FAN:
                {
                    // Only a single fan event with at least one user opens a profile, that of the
                    // first uuid; grouped fan items do nothing.
                    if(!item.getUserUuids().isEmpty() && !item.isGroup())
                    {
                        final String uuid = item.getUserUuids().get(0);
                        // The profile is identified by uuid alone; the second UserId field is left
                        // null.
                        final UserId userId = new UserId(uuid, null);
                        UserProfileActivity activity = new UserProfileActivity();
                        activity.setArguments(userId);
                        getScreenNavigator().show(activity); 
                    }
                } break;

            }
        }
    }

    /**
     * Cancels any pending refresh and expansion and clears both fields, so the next refresh or
     * expansion request starts a new task.
     */
    @Override
    protected void stopTasks()
    {
        if(mTaskRefresh != null)
        {
            mTaskRefresh.cancel();
            mTaskRefresh = null;
        }

        if(mTaskExpand != null)
        {
            mTaskExpand.cancel();
            mTaskExpand = null;

            onExpansionCompleted(true); // Cancel spinner display
        }
    }

    @Override
    public String getDescriptionText() {
    	return getString(R.string.no_followers_description_news);
    }

    /**
     * Builds a new adapter over the base class's current item list, as a grid on tablets and as a
     * list elsewhere, with shared click listeners for avatars and album art.
     */
    @Override
    protected ListAdapter createListAdapter()
    {
        ArrayList<SongboxImageGroupItem> data = getItems();
        // The adapter must tag each avatar view with the UserId of the user it shows; the listener
        // opens that user's profile.
        final View.OnClickListener avatarClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				final UserId userId = (UserId)v.getTag();
				UserProfileActivity activity = new UserProfileActivity();
				activity.setArguments(userId);
				getScreenNavigator().show(activity);
			}
        };

        // Album art views must be tagged with their SongboxImageGroupItem; the listener reads its
        // "history_id" and opens song details, regardless of any click URL.
        final View.OnClickListener artClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				final SongboxImageGroupItem item = (SongboxImageGroupItem)v.getTag();
				final String historyId = (String)item.getBaseInfo().get("history_id");
				SongDetailsFragment.showFor(getScreenNavigator(), historyId, false, null);
			}
        };
        // The grid draws its own cells, so the list dividers are removed, and grid cell clicks go
        // through onNewsItemClicked because they do not pass through onListItemClick.
        if(getFragmentActivity().isTablet()){
        	getListView().setDivider(null);
        	getListView().setDividerHeight(0);
        	GridAdapter.OnItemClickListener<SongboxImageGroupItem> clickListener = new GridAdapter.OnItemClickListener<SongboxImageGroupItem>(){

				@Override
				public void onItemClick(int itemPos, SongboxImageGroupItem item,
						View clicked) {
					onNewsItemClicked(item);
				}
				
			};
			
			final MainTabbedActivity activity = getFragmentActivity();
			final DataCache dataCache = activity.getDataCache();
			final RemoteImageLoader remoteImageLoader = dataCache.getRemoteImageLoader();
        	// mColumns decides how many grid cells each list row holds, which is why a column
        	// change needs a new adapter.
        	return new NewsGridAdapter(getContext(), remoteImageLoader, getUser(), data,mColumns, getLayoutInflater(null), clickListener, avatarClickListener, artClickListener);
        }else{
        	// The list adapter takes no column count, so for phones correctAdapterConfig rebuilds
        	// an adapter that does not depend on mColumns.
        	NewsAdapter adp = new NewsAdapter(getActivity(),
        				getFragmentActivity().getDataCache().getRemoteImageLoader(),
        				data,
        				getUser());
        	adp.setAvatarClickListener(avatarClickListener);
        	adp.setArtClickListener(artClickListener);
        	return adp;
        	
        }
    }

    /**
     * Ignored while a refresh is pending. A new refresh always asks for page 0 and resets the page
     * tracking, so later expansions count again from the fresh response.
     */
    @Override
    protected void doRefreshData()
    {
        if(mTaskRefresh == null)
        {
            mLastPageNumber = -1;

            CacheDataHandler<ArrayList<NewsFeedResponse.Base>> handler = new CacheDataHandler<ArrayList<NewsFeedResponse.Base>>()
            {
                // Set only by onCacheDataError and read in onStopLoad to report whether the load
                // succeeded.
                private boolean mFailed = false;

                @Override
                public void onStartLoad()
                {
                    setListViewMode(ListViewMode.REFRESH);
                }

                @Override
                public void onStopLoad()
                {
                    // Clearing mTaskRefresh here allows the next refresh; the home notification is
                    // cancelled whether the load succeeded or failed.
                    onExpansionCompleted(!mFailed);
                    mTaskRefresh = null;
					NotificationUtilities.cancelHomeNotification(getApplicationContext());
                }

                @Override
                public void onCacheDataReady(ArrayList<NewsFeedResponse.Base> data)
                {
                    // A null response counts as empty. onItemsReceived then gets null instead of a
                    // list, and createListItemsFromResponse is skipped.
                    mRawItemCount = (data != null) ? data.size() : 0;
                    ArrayList<SongboxImageGroupItem> items  = null;

                    if(mRawItemCount > 0)
                    {
                        items = createListItemsFromResponse(data);
                    }
                    onItemsReceived(items);
                    
                    // After a refresh the list is scrolled back to the first row.
                    getListView().setSelection(0);
                }

                @Override
                public void onCacheDataError(NetworkDataError error, int errorCode)
                {
                    // An auth error starts a login with this fragment; any other error shows the
                    // communication error message. Either way the load is marked failed.
                    if(error == NetworkDataError.AUTH_ERROR)
                    {
                        getFragmentActivity().getLoginHelper().login(NewsActivity.this);
                    }
                    else
                    {
                        showCommunicationError();
                    }
                    mFailed = true;
                }
            };

            // The mode is set before the request starts, and onStartLoad sets the same mode again
            // when loading begins.
            setListViewMode(ListViewMode.REFRESH);
            // The last argument is false only on a first load with an empty list that was not
            // opened from a notification; otherwise it is true.
            mTaskRefresh = getFragmentActivity().getDataCache().getUserCache().getNewsCache().getData(handler, 0, DEFAULT_ITEMS_PER_PAGE, getItems().size() > 0 || mFromNotification);
        }
    }

    /**
     * Ignored while an expansion is pending. Each call asks for the page after the ones already
     * loaded, tracked with mRawItemCount and mLastPageNumber.
     */
    @Override
    protected void doExpandListDownward()
    {
        if(mTaskExpand == null)
        {
            // Integer division drops a partial page: 45 raw entries give 45 / 20 = 2, and 19 give
            // page 0.
            int pageNumber = mRawItemCount / DEFAULT_ITEMS_PER_PAGE;

            // If the derived page is not past the one requested last time, an already fetched page
            // would be requested again, so the page after the last one is asked for instead. For
            // example, 40 raw entries twice in a row request page 2, then page 3.
            if(mLastPageNumber >= pageNumber)
                pageNumber = mLastPageNumber + 1;

            // Remembered so that a repeat call with an unchanged count moves on to the next page.
            mLastPageNumber = pageNumber;

            CacheDataHandler<ArrayList<NewsFeedResponse.Base>> handler = new CacheDataHandler<ArrayList<NewsFeedResponse.Base>>()
            {
                private boolean mFailed = false;

                // Left empty because the EXPAND mode is set right before the request is sent.
                @Override
                public void onStartLoad()
                {
                }

                @Override
                public void onStopLoad()
                {
                    // Clearing mTaskExpand here allows the next expansion; the refresh handler
                    // also cancels the home notification, but this one does not.
                    onExpansionCompleted(!mFailed);
                    mTaskExpand = null;
                }

                @Override
                public void onCacheDataReady(ArrayList<NewsFeedResponse.Base> data)
                {
                    // The count is replaced by the size of this response, so the next expansion
                    // derives its page from it. Unlike refresh, the list keeps its scroll
                    // position.
                    mRawItemCount = (data != null) ? data.size() : 0;
                    ArrayList<SongboxImageGroupItem> items  = null;

                    if(mRawItemCount > 0)
                    {
                        items = createListItemsFromResponse(data);
                    }
                    onItemsReceived(items);
                }

                @Override
                public void onCacheDataError(NetworkDataError error, int errorCode)
                {
                    // Only auth errors start a login; other expansion errors show no message and
                    // only mark the load failed.
                    if(error == NetworkDataError.AUTH_ERROR)
                    {
                        getFragmentActivity().getLoginHelper().login(NewsActivity.this);
                    }
                    mFailed = true;
                }
            };

            setListViewMode(ListViewMode.EXPAND);
            // Expansion always passes false as the last getData argument, whatever the list holds.
            mTaskExpand = getFragmentActivity().getDataCache().getUserCache().getNewsCache().getData(handler, pageNumber, DEFAULT_ITEMS_PER_PAGE, false);
        }
    }

    /**
     * Builds a fixed list of nine sample items without any network call. They cover grouped and
     * single comment, fan and like items, likes and trending items with only two images, and image
     * lists whose last two slots are null.
     */
    private ArrayList<SongboxImageGroupItem> createTestGroup() {

		final AbsAppConfigSettings config = getFragmentActivity().getAppConfig();

    	final SongboxImageGroupItem item = new SongboxImageGroupItem();
    	final ArrayList<SongboxImageGroupItem> ret = new ArrayList<>();

    	final ArrayList<String> userHandles = new ArrayList<>();
    	final ArrayList<String> images = new ArrayList<>();
    	images.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	images.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	images.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	images.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	images.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	images.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	images.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	images.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");

    	//We try to mix real urls with null empty slots
    	final ArrayList<String> imagesWithEmpties = new ArrayList<>();
    	imagesWithEmpties.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	imagesWithEmpties.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	imagesWithEmpties.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	imagesWithEmpties.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	imagesWithEmpties.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	imagesWithEmpties.add("http://26.media.tumblr.com/tumblr_lk4sf1cAlH1qd8dhio1_500.png");
    	imagesWithEmpties.add(null);
    	imagesWithEmpties.add(null);
    	
    	userHandles.add("User One");
    	userHandles.add("User Two");
    	userHandles.add("User Three");
    	userHandles.add("User Four");
    	userHandles.add("User Five");
    	userHandles.add("User Six");
    	userHandles.add("User Seven, who has no avatar");
    	userHandles.add("User Eight, who has no avatar");

    	final ArrayList<String> userUuids = new ArrayList<>();
    	userUuids.add("1");
    	userUuids.add("2");
    	userUuids.add("3");
    	userUuids.add("4");
    	userUuids.add("5");
    	userUuids.add("6");
    	userUuids.add("7");
    	userUuids.add("8");

    	//Let's simulate new comment grouped
    	item.setType(SongboxImageGroupItem.TYPE_COMMENT);
    	item.setIsGroup(true);
        item.setTime(System.currentTimeMillis() - 10000);
    	item.setUserHandles(userHandles);
    	item.setUserHandles(userUuids);
    	item.setImageList(imagesWithEmpties);
    	// The count passed to the string is the number of handles minus one, here 8 - 1 = 7.
    	String nItems = getString(R.string.str_new_comments, userHandles.size()-1);
    	String text = getString(R.string.on_your_twobble, nItems);
    	item.getTextItems().put(android.R.id.title, text);
    	ret.add(item);

    	//Let's simulate new fans grouped
    	SongboxImageGroupItem item1 = new SongboxImageGroupItem();
    	item1.setType(SongboxImageGroupItem.TYPE_FAN);
    	item1.setIsGroup(true);
        item1.setTime(System.currentTimeMillis() - 10000);
    	item1.setUserHandles(userHandles);
    	item1.setUserHandles(userUuids);
    	item1.setImageList(images);
    	nItems = getString(R.string.str_new_fans, userHandles.size()-1);
    	text = getString(R.string.str_started_following, nItems);
    	item1.getTextItems().put(android.R.id.title, text);
    	ret.add(item1);


    	//Let's simulate new like grouped
    	SongboxImageGroupItem item2 = new SongboxImageGroupItem();
    	item2.setType(SongboxImageGroupItem.TYPE_LIKE);
    	item2.setIsGroup(true);
        item2.setTime(System.currentTimeMillis() - 10000);
    	item2.setUserHandles(userHandles);
    	item2.setUserHandles(userUuids);
    	item2.setImageList(images);
    	nItems = getString(R.string.str_new_likes, userHandles.size()-1);
    	text = getString(R.string.on_your_twobble, nItems);
    	item2.getTextItems().put(android.R.id.title, text);
    	ret.add(item2);

    	//Let's simulate new comment ungrouped
    	SongboxImageGroupItem item3 = new SongboxImageGroupItem();
    	item3.setType(SongboxImageGroupItem.TYPE_COMMENT);
    	item3.setIsGroup(false);
        item3.setTime(System.currentTimeMillis() - 10000);
    	item3.setUserHandles(userHandles);
    	item3.setUserHandles(userUuids);
    	item3.setImageList(images);
    	text = getString(R.string.on_your_twobble, nItems);
    	item3.getTextItems().put(android.R.id.title, getString(R.string.str_commented_song_play,TwUtils.formatUserName(config, userUuids.get(0), userHandles.get(0))));
    	item3.getTextItems().put(android.R.id.text1, "The Ascension of the Ordinary Man The Ascension of the Ordinary Man");
		item3.getTextItems().put(android.R.id.text2, "The Ascension of the Ordinary Man The Ascension of the Ordinary Man");
    	ret.add(item3);

    	//Let's simulate following ungrouped
    	SongboxImageGroupItem item4 = new SongboxImageGroupItem();
    	item4.setType(SongboxImageGroupItem.TYPE_FAN);
    	item4.setIsGroup(false);
        item4.setTime(System.currentTimeMillis() - 10000);
    	item4.setUserHandles(userHandles);
    	item4.setUserHandles(userUuids);
    	item4.setImageList(images);
    	item4.getTextItems().put(android.R.id.title, getString(R.string.str_started_following,TwUtils.formatUserName(config, userUuids.get(1), userHandles.get(1))));
    	ret.add(item4);

    	//Let's simulate liked ungrouped
    	SongboxImageGroupItem item5 = new SongboxImageGroupItem();
    	item5.setType(SongboxImageGroupItem.TYPE_LIKE);
    	item5.setIsGroup(false);
        item5.setTime(System.currentTimeMillis() - 10000);
    	item5.setUserHandles(userHandles);
    	item5.setUserHandles(userUuids);
    	item5.setImageList(images);
    	item5.getTextItems().put(android.R.id.title, getString(R.string.str_liked_song_play,TwUtils.formatUserName(config, userUuids.get(2), userHandles.get(2))));
    	ret.add(item5);

    	//Let's check a like having only two images
    	SongboxImageGroupItem item6 = new SongboxImageGroupItem();
    	item6.setType(SongboxImageGroupItem.TYPE_LIKE);
    	item6.setIsGroup(false);
        item6.setTime(System.currentTimeMillis() - 10000);
    	item6.setUserHandles(userHandles);
    	item6.setUserHandles(userUuids);
    	// subList(6, 8) copies indices 6 and 7, so the item gets exactly two images.
    	item6.setImageList(new ArrayList<String>(images.subList(6, 8)));
    	item6.getTextItems().put(android.R.id.title, getString(R.string.str_liked_song_play,TwUtils.formatUserName(config, userUuids.get(6), userHandles.get(6))));
    	ret.add(item6);

    	//Let's check a trending item having only two images
    	SongboxImageGroupItem item7 = new SongboxImageGroupItem();
    	item7.setType(SongboxImageGroupItem.TYPE_TRENDING);
    	item7.setIsGroup(false);
        item7.setTime(System.currentTimeMillis() - 10000);
    	item7.setUserHandles(userHandles);
    	item7.setUserHandles(userUuids);
    	item7.setImageList(new ArrayList<String>(images.subList(6, 8)));
    	item7.getTextItems().put(android.R.id.title, "This text normally comes from the API but your shit is trending");
    	ret.add(item7);
    	
    	//Let's re-check trending with some empty images
    	SongboxImageGroupItem item8 = new SongboxImageGroupItem();
    	item8.setType(SongboxImageGroupItem.TYPE_TRENDING);
    	item8.setIsGroup(false);
        item8.setTime(System.currentTimeMillis() - 10000);
    	item8.setUserHandles(userHandles);
    	item8.setUserHandles(userUuids);
    	item8.setImageList(imagesWithEmpties);
    	item8.getTextItems().put(android.R.id.title, "This text normally comes from the API but your shit is trending");
    	ret.add(item8);

    	return ret;


	}

    /**
     * Converts one page of raw entries into rows. Mention, reshare, comment, comment reply, fan
     * and like entries become one row each; trending and generic entries become one row per
     * sub-item; unknown types are logged and dropped. Users are added in response order to three
     * lists that stay index-aligned: images, handles and uuids.
     */
    private ArrayList<SongboxImageGroupItem> createListItemsFromResponse(List<NewsFeedResponse.Base> items)
    {
        ArrayList<SongboxImageGroupItem> result = new ArrayList<SongboxImageGroupItem>();
        final String uuid = getUser().getUuid();
        final Context context = getContext();
        final MainTabbedActivity activity = getFragmentActivity();

        final PelvaZoProtocol protocol = activity.getPelvaZoProtocol();
		final AbsAppConfigSettings config = activity.getAppConfig();

        for(NewsFeedResponse.Base base : items)
        {
            // Entries without a timestamp are dropped unless they are Generic, so every
            // non-Generic entry past this check has a non-null timestamp.
            if(base.mTimestamp == null)
            {
                // Cannot add news listitem without timestamp
                if(!(base instanceof NewsFeedResponse.Generic))
                    continue;
            }

            final SongboxImageGroupItem groupItem = new SongboxImageGroupItem();
            // Only a Generic entry can reach here without a timestamp; it gets 0 here, but its
            // per-item rows set their own time below.
            groupItem.setTime(base.mTimestamp != null ? base.mTimestamp : 0);
            groupItem.setIsGroup(base.mIsGroup);
            // The click handlers read this key to open song details.
            groupItem.getBaseInfo().put("history_id", base.mHistoryId);

            // Only a non-empty media URL is set, so empty strings from the response do not replace
            // the item's default.
            if(StringUtils.hasChars(base.mMediaUrl))
                groupItem.setMediaUrl(base.mMediaUrl);

            // Title rule shared by mention, reshare, fan and like: a grouped entry always gets the
            // event text as its title, while a single entry gets it only if it lists users.
            if(base instanceof NewsFeedResponse.Mention)
            {
                NewsFeedResponse.Mention mention = (NewsFeedResponse.Mention)base;

                if(base.mIsGroup)
                {
                    String text = base.mEventText;
                    groupItem.getTextItems().put(android.R.id.title, text);
                }
                else
                {
                    if(!mention.mUsers.isEmpty())
                    {
                        groupItem.getTextItems().put(android.R.id.title, base.mEventText);
                    }
                }

                groupItem.setType(SongboxImageGroupItem.TYPE_MENTION);

                for(NewsFeedResponse.User user : mention.mUsers)
                {
                    groupItem.getImageList().add(protocol.getAvatarUrl(user.mUuid, AvatarSize.MEDIUM));
                    groupItem.getUserHandles().add(user.mName);
                    groupItem.getUserUuids().add(user.mUuid);

                }
                // Album art goes after the avatars, so it sits at index mUsers.size() in the image
                // list, one past the last user.
                groupItem.getImageList().add(mention.mAlbumArt);

                // Mention and reshare rows keep the server's action URL, so a click on them opens
                // that URL instead of a screen chosen by type.
                groupItem.setClickUrl(mention.mActionUrl);

                result.add(groupItem);
            }
            else if(base instanceof NewsFeedResponse.Reshare)
            {
                NewsFeedResponse.Reshare reshare = (NewsFeedResponse.Reshare)base;

                if(base.mIsGroup)
                {
                    String text = base.mEventText;
                    groupItem.getTextItems().put(android.R.id.title, text);
                }
                else
                {
                    if(!reshare.mUsers.isEmpty())
                    {
                        groupItem.getTextItems().put(android.R.id.title, base.mEventText);
                    }
                }

                groupItem.setType(SongboxImageGroupItem.TYPE_RESHARE);

                for(NewsFeedResponse.User user : reshare.mUsers)
                {
                    groupItem.getImageList().add(protocol.getAvatarUrl(user.mUuid, AvatarSize.MEDIUM));
                    groupItem.getUserHandles().add(user.mName);
                    groupItem.getUserUuids().add(user.mUuid);
                }
                groupItem.getImageList().add(reshare.mAlbumArt);

                groupItem.setClickUrl(reshare.mActionUrl);

                result.add(groupItem);
            }
            else if(base instanceof NewsFeedResponse.Comment)
            {
                // Comments set no click URL, so a click opens song details through the
                // TYPE_COMMENT case. Single comments also show the formatted comment text in
                // quotes as text1.
                NewsFeedResponse.Comment comment = (NewsFeedResponse.Comment)base;

                if(base.mIsGroup)
                {
                    String text = base.mEventText;
                    groupItem.getTextItems().put(android.R.id.title, text);
                }
                else
                {
                    if(!comment.mUsers.isEmpty())
                    {
                        groupItem.getTextItems().put(android.R.id.title, base.mEventText);
                    }
                    groupItem.getTextItems().put(android.R.id.text1, context.getString(R.string.format_quotes, TwUtils.formatComment(config, comment.mText)));
                }

                groupItem.setType(SongboxImageGroupItem.TYPE_COMMENT);

                for(NewsFeedResponse.User user : comment.mUsers)
                {
                    groupItem.getImageList().add(protocol.getAvatarUrl(user.mUuid, AvatarSize.MEDIUM));
                    groupItem.getUserHandles().add(user.mName);
                    groupItem.getUserUuids().add(user.mUuid);
                }
                groupItem.getImageList().add(comment.mAlbumArt);

                result.add(groupItem);
            }
            else if(base instanceof NewsFeedResponse.CommentReply)
            {
                // Replies are shown as comments. Unlike other types, a single reply gets the event
                // text as its title even when it lists no users.
                NewsFeedResponse.CommentReply comment = (NewsFeedResponse.CommentReply)base;

                if(base.mIsGroup)
                {
                    String text = base.mEventText;
                    groupItem.getTextItems().put(android.R.id.title, text);
                }
                else
                {
                    String text = base.mEventText;
                    groupItem.getTextItems().put(android.R.id.title, text);
                    groupItem.getTextItems().put(android.R.id.text1, context.getString(R.string.format_quotes, TwUtils.formatComment(config, comment.mText)));
                }

                groupItem.setType(SongboxImageGroupItem.TYPE_COMMENT);

                for(NewsFeedResponse.User user : comment.mUsers)
                {
                    groupItem.getImageList().add(protocol.getAvatarUrl(user.mUuid, AvatarSize.MEDIUM));
                    groupItem.getUserHandles().add(user.mName);
                    groupItem.getUserUuids().add(user.mUuid);
                }
                groupItem.getImageList().add(comment.mAlbumArt);

                result.add(groupItem);
            }
            else if(base instanceof NewsFeedResponse.Fan)
            {
                // Fan rows get no album art, so the image list holds only avatars.
                NewsFeedResponse.Fan fan = (NewsFeedResponse.Fan)base;

                if(base.mIsGroup)
                {
                    String text = base.mEventText;
                    groupItem.getTextItems().put(android.R.id.title, text);
                }
                else
                {
                    if(!fan.mUsers.isEmpty())
                    {
                        groupItem.getTextItems().put(android.R.id.title, base.mEventText);
                    }
                }

                groupItem.setType(SongboxImageGroupItem.TYPE_FAN);

                for(NewsFeedResponse.User user : fan.mUsers)
                {
                    // Tablets request large avatars, presumably to fill larger grid cells; every
                    // other device gets medium.
                    final AvatarSize size = getFragmentActivity().isTablet() ? AvatarSize.LARGE : AvatarSize.MEDIUM;
                    groupItem.getImageList().add(protocol.getAvatarUrl(user.mUuid, size));
                    groupItem.getUserHandles().add(user.mName);
                    groupItem.getUserUuids().add(user.mUuid);
                }

                result.add(groupItem);
            }
            else if(base instanceof NewsFeedResponse.Like)
            {
                NewsFeedResponse.Like like = (NewsFeedResponse.Like)base;

                if(base.mIsGroup)
                {
                    String text = base.mEventText;
                    groupItem.getTextItems().put(android.R.id.title, text);
                }
                else
                {
                    if(!like.mUsers.isEmpty())
                    {
                        groupItem.getTextItems().put(android.R.id.title, base.mEventText);
                    }
                }

                groupItem.setType(SongboxImageGroupItem.TYPE_LIKE);

                for(NewsFeedResponse.User user : like.mUsers)
                {
                    groupItem.getImageList().add(protocol.getAvatarUrl(user.mUuid, AvatarSize.MEDIUM));
                    groupItem.getUserHandles().add(user.mName);
                    groupItem.getUserUuids().add(user.mUuid);
                }
                groupItem.getImageList().add(like.mAlbumArt);


                result.add(groupItem);
            }
            else if(base instanceof NewsFeedResponse.Trending)
            {
                // Each trending sub-item becomes a single, ungrouped row with its own history id,
                // so clicks open that item's song.
                NewsFeedResponse.Trending trending = (NewsFeedResponse.Trending)base;

                for(int i = 0; i < trending.mItems.size(); ++i)
                {
                    final SongboxImageGroupItem tempGroupItem = new SongboxImageGroupItem();
                    final NewsFeedResponse.TrendingItem trendingItem = trending.mItems.get(i);

                    // Falls back to the parent timestamp, which the check at the top of the loop
                    // guarantees is non-null for Trending.
                    if(trendingItem.mTimestamp != null)
                        tempGroupItem.setTime(trendingItem.mTimestamp);
                    else
                        tempGroupItem.setTime(base.mTimestamp);
                        
                    tempGroupItem.setIsGroup(false);
                    tempGroupItem.getBaseInfo().put("history_id", trendingItem.mHistoryId);
                    tempGroupItem.setType(SongboxImageGroupItem.TYPE_TRENDING);

                    // Check for duplicates
                    if(i > 0)
                    {
                        boolean foundClone = false;

                        for(int j = i + 1; j < trending.mItems.size(); ++j)
                        {
                            NewsFeedResponse.TrendingItem trendingItem2 = trending.mItems.get(j);

                            if(TextUtils.equals(trendingItem.mHistoryId, trendingItem2.mHistoryId))
                            {
                                foundClone = true;
                                break;
                            }
                        }

                        // Ignore this clone
                        if(foundClone)
                            continue;
                    }

                    // Only the first user of each trending sub-item is shown.
                    NewsFeedResponse.User user = trendingItem.mUsers.get(0);
                    
                    // The parent's media URL is preferred over its album art; if neither has text,
                    // the row starts without an image.
                    final String albumArt = trending.mAlbumArt;
                    final String mediaUrl = trending.mMediaUrl;
                    if(StringUtils.hasChars(mediaUrl)){
                    	tempGroupItem.getImageList().add(trending.mMediaUrl);
                    }else if(StringUtils.hasChars(albumArt)){
                    	tempGroupItem.getImageList().add(trending.mAlbumArt);
                    }


                    String text;

                    // If the user has no uuid, or is the signed-in user, no avatar or handle is
                    // added, leaving only the art; otherwise the avatar follows the art. The title
                    // is the event text either way.
                    if(TextUtils.isEmpty(user.mUuid) || uuid.equals(user.mUuid))
                    {
                        text = base.mEventText;
                    }
                    else
                    {
                        tempGroupItem.getImageList().add(protocol.getAvatarUrl(user.mUuid, AvatarSize.MEDIUM));
                        tempGroupItem.getUserHandles().add(user.mName);
                        tempGroupItem.getUserUuids().add(user.mUuid);
                        text = base.mEventText;
                    }
                    
                    tempGroupItem.getTextItems().put(android.R.id.title, text);

                    result.add(tempGroupItem);
                }
            }
            else if(base instanceof NewsFeedResponse.Generic)
            {
                // Each generic sub-item becomes its own row with two text lines, an optional image
                // and its own click URL. All rows share the parent's history id.
                NewsFeedResponse.Generic generic = (NewsFeedResponse.Generic)base;

                for(NewsFeedResponse.GenericItem item : generic.mItems)
                {
                    final SongboxImageGroupItem listItem = new SongboxImageGroupItem();
                    listItem.setIsGroup(false);
                    listItem.getBaseInfo().put("history_id", base.mHistoryId);
                    listItem.setType(SongboxImageGroupItem.TYPE_GENERIC);

                    listItem.getTextItems().put(android.R.id.text1, item.mText1);
                    listItem.getTextItems().put(android.R.id.text2, item.mText2);

                    if(StringUtils.hasChars(item.mImageUrl))
                        listItem.getImageList().add(item.mImageUrl);

                    listItem.setClickUrl(item.mActionUrl);
                    // The parent timestamp wins, and the item's own timestamp is used only when
                    // the parent has none, which only a Generic entry can have.
                    if(base.mTimestamp != null){
                        listItem.setTime(base.mTimestamp);
                    }else{
                    	listItem.setTime(item.mTimestamp);
                    }

                    result.add(listItem);
                }
            }
            else
            {
                // Entries of any other subclass add no row, so the page yields fewer rows than
                // mRawItemCount counts.
                Log.d("NewsTask - Unrecognized item type");
            }
        }
        return result;
    }
}
