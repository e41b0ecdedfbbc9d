/*
 * Shows one user's song history as a pull-to-refresh list that is read from a local SQLite cache,
 * filtered to plays, shares or a single source by a filter string. Server pages come from
 * GetUserSongsTask, which writes them into the cache on its background thread. The cursor loader
 * is then restarted, and the list rereads the cache for that owner and filter. Likes and reshares
 * change the cached row at once and restart the loader. Reshares run one at a time from a queue
 * and are rolled back when the server fails or rejects them. A like made before login is saved
 * with the instance state and replayed on restore.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.pelvazo.common.Log;
import com.pelvazo.common.PopupMenuItem;
import com.pelvazo.common.StringUtils;
import com.pelvazo.common.TwMenuHandler;
import com.pelvazo.common.model.Song;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.parser.RecentPlayCountParser;
import com.pelvazo.common.twapi.task.GetUserSongsTask;
import com.pelvazo.common.twapi.task.ReshareSongTask;
import com.pelvazo.lyricplayer.android.adapters.SongHistoryCursorAdapter;
import com.pelvazo.lyricplayer.android.common.User;
import com.pelvazo.lyricplayer.android.common.activity.AllLikeUsersActivity;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.common.db.SongHistoryDb;
import com.pelvazo.lyricplayer.android.common.dialog.SongContextMenuHelper;
import com.pelvazo.lyricplayer.android.viewpager.FragmentResultHandler;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;
import com.pelvazo.lyricplayer.library.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Serves as the callbacks for its own cursor loader, always id 0, and passes fragment results to
 * the context menu helper.
 */
public class SongHistoryActivity extends PullToRefreshHistoryAbs implements LoaderManager.LoaderCallbacks<Cursor>, FragmentResultHandler
{
	/**
	 * Used both as an argument key and as a saved-state key. The value FILTER_SHARE selects rows
	 * with is_share > 0. Any other non-empty value, FILTER_SONGID among them, is matched against
	 * the source column. A null or empty value shows every row of the owner.
	 */
	public static final String KEY_FILTER = "filter_string";
	public static final String FILTER_SHARE = "share";
	public static final String FILTER_SONGID = "songid";
	/**
	 * This key is written only while a like is waiting for login, so its presence in restoreState
	 * is what triggers the replay.
	 */
	public static final String KEY_LIKE_STATUS_AFTER_LOGIN = "like_status_after_login";
	public static final String KEY_LIKE_ID_AFTER_LOGIN = "like id after login";
	
	/**
	 * Running count of items fetched by the first load and by each next page, used as the
	 * load-more item position; 0 marks that nothing has been counted yet.
	 */
	private int mLoadedItemsCount = 0;
	private String mFilterString;
	private boolean mShouldShowPullToRefresh = true;
	/**
	 * Pending like captured when the user is not verified: the flag, the checked state and the
	 * history id of the row.
	 */
	private boolean mLikeAfterLogin = false;
	private boolean mLikeStatusAfterLogin = false;
	private String mLikeIdAfterLogin;
    public SongContextMenuHelper mHelper;
    /**
     * The reshare task now running; it is null when none is. mReshareTasks and mReshareHolders are
     * parallel queues of tasks not yet started, and launchReshareTask removes their heads
     * together, so index i of one always matches index i of the other.
     */
    private ReshareSongTask mCurrentReshareTask;
    private ArrayList<ReshareSongTask> mReshareTasks = new ArrayList<ReshareSongTask>(); 
    private ArrayList<RecentPlayCountParser.ResponseHolder> mReshareHolders = new ArrayList<RecentPlayCountParser.ResponseHolder>();
    /**
     * Queues a reshare of the song and shows the result as a toast.
     * If the request fails, all queued reshares are dropped and the local share is rolled back.
     * @param holder
     */
    private void reshareSongClick(final RecentPlayCountParser.ResponseHolder holder) {
        // The task carries the share id of this holder's reshare info, and its result is handled
        // only when the task was not cancelled.
        ReshareSongTask reshareTask = new ReshareSongTask(
                getFragmentActivity().getPelvaZoProtocol(),  (holder.getResharesInfo().getShareId())) {
            @Override
            protected void onPostExecute(ApiStdResult result) {
                if (isCancelled() == false) {
                    String message;
                    if (result == null) {
                        // Request failed; roll back the locally added share
                        message = getString(R.string.communications_error);
                        SQLiteDatabase db = SongHistoryDb.getDb(getApplicationContext(), false);
                        // Queued reshares are dropped below, so their local shares are undone too.
                        for (RecentPlayCountParser.ResponseHolder queued : mReshareHolders) {
                            queued.getResharesInfo().removeUserFromShare(getUser().getUuid());
                            SongHistoryDb.insertItem(getApplicationContext(), db, getUserUuid(), queued);
                        }
                        // Must come after the loop, since it clears mReshareHolders.
                        stopReshareTask();
                        holder.getResharesInfo().removeUserFromShare(getUser().getUuid());
                        SongHistoryDb.insertItem(getApplicationContext(), db, getUserUuid(), holder);
                        restartLoaderDb();
                    } else if (result.success) {
                        message = getString(R.string.song_was_reshared);
                        logSimpleEvent("reshare");
                        getAnalytics().logMetric(PelvaZoAnalytics.GA_METRIC_RESHARE, 1L);
                    } else {
                        message = result.message;
                        // A rejected reshare rolls back the locally added share as well.
                        holder.getResharesInfo().removeUserFromShare(getUser().getUuid());
                        SongHistoryDb.insertItem(getApplicationContext(), SongHistoryDb.getDb(getApplicationContext(), false), getUserUuid(), holder);
                        restartLoaderDb();
                    }
                    
                    // Clearing the current task first lets launchReshareTask start the next
                    // waiting reshare. After a null result the queue is already empty, so nothing
                    // starts.
                    mCurrentReshareTask = null;
                    launchReshareTask();
                    
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        
        // Both queues are appended together to keep their indexes aligned. For example, three
        // quick taps start the first reshare and leave two waiting, and each finished task then
        // starts the next, in tap order.
        mReshareTasks.add(reshareTask);
        mReshareHolders.add(holder);
        launchReshareTask();
    }
    
    private void launchReshareTask() {
        // Starts the head of the queue only when nothing is running, so reshares never overlap.
        if (mCurrentReshareTask == null && !mReshareTasks.isEmpty()) {
            mCurrentReshareTask = mReshareTasks.remove(0);
            mReshareHolders.remove(0);
            mCurrentReshareTask.execute();
        }
    }
    
    /**
     * Cancels the running reshare and drops every waiting one. It does not undo their locally
     * added shares; only the null-result path does that, before calling here.
     */
    private void stopReshareTask() {
        if (mCurrentReshareTask != null) {
            mCurrentReshareTask.cancel();
            mCurrentReshareTask = null;
        }
        if (!mReshareTasks.isEmpty()) {
            mReshareTasks.clear();
        }
        mReshareHolders.clear();
    }

	@Override
	public void onStop() {
		super.onStop();
		// Reshares do not outlive the screen stopping: the running one is cancelled and the queue
		// is emptied.
		stopReshareTask();
	}	
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader reads whatever is already cached, so stored rows can show before any network
        // fetch.
        showProgressBar();
        restartLoaderDb();
    }

	protected String getFilterString()
	{
		return mFilterString;
	}
	
	public void setArguments(String userUuid, String filterString, boolean isCurUser)
	{
		Bundle b = new Bundle();
		b.putString("user_uuid", userUuid);
		b.putString(KEY_FILTER, filterString);
		b.putBoolean("current_user", isCurUser);
		setArguments(b);
	}
	
	public void setArguments(String userUuid, boolean isCurUser)
	{
		Bundle b = new Bundle();
		b.putString("user_uuid", userUuid);
		b.putBoolean("current_user", isCurUser);
		setArguments(b);
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id)
	{
		ListAdapter adp = getListAdapter();
		if (adp instanceof ArrayAdapter)
		{				
			super.onListItemClick(listView, v, position, id);
		}
		else
		{
			// Check if the clicked item is the load-more item
			int adjPos = position - getListView().getHeaderViewsCount();
			// List positions include header views, so the header count is subtracted before
			// comparing with the adapter's load-more position.
			if (adjPos == ((SongHistoryCursorAdapter)getListAdapter()).getLoadMoreItemPos())
			{
				// Change the last item (currently displaying Loading Next Page..) to indicate a spinner
				((SongHistoryCursorAdapter)getListAdapter()).setLoadMoreItemState(SongHistoryCursorAdapter.LoadMoreItemState.LOADING);
				
	        	// Load the next page and append it to the list
	        	setCurrentPageNumber(getCurrentPageNumber() + 1);	  
        		// Passing true marks this as a next-page load, so the page size is added to
        		// mLoadedItemsCount when it finishes.
        		expandList(getCurrentPageNumber(), getItemsPerPage(), true);

			}
			else 
			{
			    // The row view carries the item id as a tag under R.id.twobble_id.
			    String twobbleId =  (String)v.getTag(R.id.twobble_id);				
				SongDetailsFragment.showFor(getScreenNavigator(), twobbleId, false, null);	
			}	
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because it needs the hosting activity; it is released again in onDestroy.
		mHelper = new SongContextMenuHelper(getFragmentActivity(), this, 1);
	}
	
	@Override
	public void restoreState(Bundle savedInstanceState) 
	{
		// The filter and owner are restored before the adapter is built and before any loader
		// query, so both see the restored values.
		mFilterString = savedInstanceState.getString(KEY_FILTER);
		setUserUuid(savedInstanceState.getString("user_uuid"));
		
		ListAdapter adp = createListAdapter(null);
		if (adp != null) 
			setListAdapter(adp);
		
		super.restoreState(savedInstanceState);

		ListView list = getListView();
		// When the list sits at position 0, it is moved to position 1.
		if(list.getFirstVisiblePosition() == 0) {
			list.setSelection(1);
		}
		
		showLoadingFooter(false);
		
		// Replays the like that was waiting for login; see onSaveInstanceState.
		if (savedInstanceState.containsKey(KEY_LIKE_STATUS_AFTER_LOGIN)) {
		    handleLikeClick(savedInstanceState.getString(KEY_LIKE_ID_AFTER_LOGIN), savedInstanceState.getBoolean(KEY_LIKE_STATUS_AFTER_LOGIN));
		}
	}

	@Override
	protected void onRefresh() {
		// The user scrolled to the top and chose to refresh
		expandList(0, getItemsPerPage());
	}
	
	@Override
	protected void init(Bundle args)
	{
		// Read before super.init and before the adapter is created.
		mFilterString = args.getString(KEY_FILTER);
		super.init(args);
		ListAdapter adp = createListAdapter(null);
		if (adp != null){
			setListAdapter(adp);
		}
		if(getListView() instanceof PullToRefreshListView){
			PullToRefreshListView list = (PullToRefreshListView)getListView();
			// scroll to top
        	try {
        	    // smoothScrollToPosition is looked up by reflection. If the lookup or the call
        	    // throws, setSelection(0) jumps straight to the top instead.
        	    Method scrollMethod = ListView.class.getMethod("smoothScrollToPosition", Integer.TYPE);
        	    scrollMethod.invoke(list, 0);
        	} catch (Exception e) {
        	    // smooth scrolling unavailable; just jump to the top
        		list.setSelection(0);
        	}
        	// indicate we're probably gonna refresh
        	((PullToRefreshListView)getListView()).prepareForRefresh();

		}
		
		// The progress bar is hidden here only when the adapter already reports rows; otherwise
		// onLoadFinished decides.
		if(getListAdapter() != null && getListAdapter().getCount() > 0){
		    hideProgressBar();
		}
		showLoadingFooter(false);
		// With the page set to 1, the first load-more tap asks for page 2.
		setCurrentPageNumber(1);
	}

	@Override
	protected int getItemsPerPage()
	{
		// The same size of 50 is used for refresh and for each next page, so each page moves the
		// load-more item down by up to 50.
		return 50;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_FILTER, mFilterString);
		// The like state is saved only when a like is waiting for login, which keeps the key out
		// of the bundle otherwise.
		if (mLikeAfterLogin) {
	        outState.putBoolean(KEY_LIKE_STATUS_AFTER_LOGIN, mLikeStatusAfterLogin);
	        outState.putString(KEY_LIKE_ID_AFTER_LOGIN, mLikeIdAfterLogin);
		}
	}

	private GetUserSongsTask mTask;

    private View.OnClickListener mPlayClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The play button's tag is the Song to preview.
            Song song = (Song) view.getTag();
            ListenersTool.showSongPreview(getFragmentActivity(), song);
        }
    };
    
    private View.OnClickListener mLikeCountListener = new View.OnClickListener() {
        public void onClick(View view) {
            Song song = (Song)view.getTag();
            String twobbleId = song.extern_song_id;
            // The like count view carries the Song as its plain tag and the ResponseHolder under
            // R.id.root. isLiked > 0 tells the next screen whether this user liked the song.
            RecentPlayCountParser.ResponseHolder holder = (RecentPlayCountParser.ResponseHolder)view.getTag(R.id.root);
            AllLikeUsersActivity f = new AllLikeUsersActivity();
            f.setArguments(song, twobbleId, holder.isLiked > 0);
            getScreenNavigator().show(f);
        }
    };
    
    private View.OnClickListener mMenuListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            // Final so that the handler's callbacks, which build the menu items and act on a
            // choice through mHelper, use this song.
            final Song song = (Song) v.getTag();           
        	TwMenuHandler menuHandler = new TwMenuHandler()
        	{
    			public void onTwMenuItemClicked(int itemId) {
                    mHelper.handleMenuItemClick(itemId, song);
    			}
    			
        		public ArrayList<PopupMenuItem> getTwMenuItems()
        		{
        			return mHelper.getPopupMenuItems(getContext(), song);
        		}
        	};
            
        	showContextMenuForView(menuHandler, v);
        }
    };
	
    private CompoundButton.OnCheckedChangeListener mLikeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            RecentPlayCountParser.ResponseHolder holder = (RecentPlayCountParser.ResponseHolder) compoundButton.getTag();
            
            // An unverified user triggers a login, and the like is remembered instead of sent.
            if (getUser().isVerified() == false) {
            	
                mLikeAfterLogin = true;
                mLikeStatusAfterLogin = isChecked;
                mLikeIdAfterLogin = holder.historyId;
                getFragmentActivity().getLoginHelper().login(SongHistoryActivity.this);
                
            } else {
                handleLikeClick(holder.historyId, isChecked);
            }
      
            // The cached row changes in both branches. For example, checking with likeCount 4
            // writes isLiked 1 and count 5, and unchecking writes 0 and 3. replace writes the row
            // into song_history_cache, and a null db skips the local write.
            SQLiteDatabase db = SongHistoryDb.getDb(getApplicationContext(), false);
            if (db != null) {
	            holder.isLiked = isChecked ? (short)1 : (short)0;
	            int newLikeCount = (isChecked ? holder.likeCount + 1 : holder.likeCount - 1);
	            holder.likeCount = newLikeCount;
	            
	            ContentValues values = SongHistoryDb.createContentValues(holder, getUserUuid());
	            db.replace("song_history_cache", null, values);
            }
            // Reloading the cursor makes the adapter rebind the row with the new like state.
            restartLoaderDb();
        }
    };
    
    private View.OnClickListener mCommentClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Song song = (Song)view.getTag();
            String twobbleId = song.extern_song_id;
            SongDetailsFragment.showFor(getScreenNavigator(), twobbleId, false, null);
        }
    };
    
    private View.OnClickListener mShareClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The reshare button's tag is the ResponseHolder of the row.
            RecentPlayCountParser.ResponseHolder holder = (RecentPlayCountParser.ResponseHolder)view.getTag();
                    
            User user = getUser();
            if (user.isVerified() == false) {
                // Login is started, but nothing is queued for an unverified user.
                getFragmentActivity().getLoginHelper().login(SongHistoryActivity.this);
            } else {
                reshareSongClick(holder);
                // Disabled so this view cannot queue the same row twice while its reshare is
                // pending.
                view.setEnabled(false);
                
                SQLiteDatabase db = SongHistoryDb.getDb(getApplicationContext(), false);
                PelvaZoProtocol protocol = getFragmentActivity().getPelvaZoProtocol();
                // The share is recorded locally and cached right away, so the list shows it before
                // the server answers. A null or rejected result rolls this back in onPostExecute.
                holder.getResharesInfo().addUserToShares(getUser().getUserProfile(protocol));
                SongHistoryDb.insertItem(getApplicationContext(), db, getUserUuid(), holder);
                restartLoaderDb();
            }
        }
    };
    
    /** Fetches a page of the user's songs and caches it in the local db */
	ApiTask<?,?,?> expandList(final int pageNumber, final int pageSize, final boolean removeLoadMoreItem)
	{
		// mTask is replaced on every call, and only the latest task is cancelled in onDestroyView.
		// doInBackground fetches and caches the page; onPostExecute sets the load-more item and
		// rereads the cache.
		mTask = new GetUserSongsTask(getFragmentActivity().getPelvaZoProtocol(), pageNumber, pageSize)
		{
			// Becomes false when the fetch returns null or when caching fails or throws, and then
			// the load-more position is not advanced.
			boolean cacheSuccess = true;

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// Puts the pull-to-refresh header into its refreshing state before the request
				// starts.
				if(getListView( )instanceof PullToRefreshListView){
					PullToRefreshListView list = (PullToRefreshListView)getListView();
					list.prepareForRefresh();
				}
			}
			
			@Override
			protected ArrayList<RecentPlayCountParser.ResponseHolder> doInBackground(String... params)
			{
				ArrayList<RecentPlayCountParser.ResponseHolder> result = super.doInBackground(params);
				if (result != null)
				{
					try
					{
						// Cache writes run on the task's background thread, ahead of
						// onPostExecute, so the loader restart there reads the new rows.
						cacheSuccess = SongHistoryDb.insertItems(getUserUuid(), getContext(), result);
					}
					catch (IOException e)
					{
						Log.e("Failed to cache items due to I/O exception", e);
						cacheSuccess = false;
					}
				}
				else
				{
					cacheSuccess = false;
				}
				return result;
			}
			
		    @Override
		    public void onPostExecute(ArrayList<RecentPlayCountParser.ResponseHolder> result) 
		    {
			    if(isCancelled() == false){
			    
				    // Each non-empty result installs a fresh adapter with a null cursor, and the
				    // restartLoaderDb call below fills it.
				    if(result != null && !result.isEmpty())
				    {
				    	ListAdapter adp = createListAdapter(null);
						if (adp != null) 
							setListAdapter(adp);
				    	
				    	if (getListAdapter() instanceof SongHistoryCursorAdapter)
						{
						    if (cacheSuccess)
							{
								// The load-more item sits right after everything loaded so far.
								// For example, two pages of 50 put it at position 100.
								// A refresh refetches the first page, which is already counted, so
								// only the first load and each next page add to the count.
								if (removeLoadMoreItem || mLoadedItemsCount == 0)
									mLoadedItemsCount += result.size(); // increase list size
								((SongHistoryCursorAdapter)getListAdapter()).setLoadMoreItemPos(mLoadedItemsCount); // set Loading Next Page.. to end of list
								((SongHistoryCursorAdapter)getListAdapter()).setLoadMoreItemState(SongHistoryCursorAdapter.LoadMoreItemState.LOAD_MORE);
							}
							else if (removeLoadMoreItem)
							{
								// Remove the "Loading Next Page..." item
								((SongHistoryCursorAdapter)getListAdapter()).setLoadMoreItemPos(-1);
							}
						}
				    }
				    
				    // The progress bar is hidden whatever the result was.
				    hideProgressBar();
				    
				    // A null result means the request failed, so an error is shown and the cache
				    // is not reread. An empty but non-null result still reloads the cursor.
				    if(result != null)
				    {
				    	restartLoaderDb();
				    }
					else
					{
						onErrorRetrievingListData(getString(R.string.communications_error));
					}
				    if(getListView( )instanceof PullToRefreshListView){
						((PullToRefreshListView)getListView()).onRefreshComplete();
					}
			    }
		    }
		};
		
		// The filter is sent to the server only when it has characters, which gives the full
		// history otherwise.
		if (StringUtils.hasChars(mFilterString))
			mTask.setFilterString(mFilterString);
		
		// The owner's uuid is the task's only parameter.
		mTask.execute(getUserUuid());
		return mTask;
	}
	
	/** Fetches a page of the user's songs, keeping the load-more item */
	@Override
	public ApiTask<?, ?, ?> expandList(final int pageNumber, final int pageSize)
	{
		return expandList(pageNumber, pageSize, false);
	}

	@Override
	protected void onAddBottomHeaders(ListAdapter adp)
	{
	}
	
	@Override
	protected ListAdapter createListAdapter(ArrayList<? extends StandardListItemInfo> items)
	{
		// The adapter starts with no cursor; rows arrive through swapCursor in onLoadFinished.
		SongHistoryCursorAdapter adp = new SongHistoryCursorAdapter(getActivity(), null, getUser(), false);
		adp.setMenuButtonListener(mMenuListener);
		adp.setOnLikeChangeListener(mLikeListener);
		adp.setCommentClickListener(mCommentClickListener);
		adp.setCommentCountClickListener(mCommentClickListener);
		adp.setLikeCountClickListener(mLikeCountListener);
		adp.setPlayButtonListener(mPlayClickListener);
		// The reshare listener is set only on another user's list, so the user's own rows get
		// none.
		if (!isCurrentUser()){
			adp.setReshareClickListener(mShareClickListener);
		}

		mShouldShowPullToRefresh = true;
		return adp;
	}
	
	@Override
	protected int getVisibleItems(ListAdapter adapter)
	{
		// mShouldShowPullToRefresh is only ever set to true, so this reports one extra visible
		// item for the refresh spinner.
		return mShouldShowPullToRefresh ? 1 : 0; // add refresh spinner
	}
	
	@Override
	protected String getEmptyMessageString()
	{
		// The empty message depends on both the filter and whether the list belongs to the current
		// user.
		if (FILTER_SONGID.equals(getFilterString()))
		{
			return (isCurrentUser() ? getString(R.string.no_songids_self) : getString(R.string.no_songids_other));
		}
		else if (FILTER_SHARE.equals(getFilterString()))
		{
			return isCurrentUser() ? getString(R.string.no_shares_self) : getString(R.string.no_shares_other);
		}
		else
		{
			return isCurrentUser() ? getString(R.string.no_history_self) : getString(R.string.no_history_other);
		}
	}


	@Override
	public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen()
	{
		// Any filter other than song id or share is reported as play history.
		if(FILTER_SONGID.equals(mFilterString))
			return PelvaZoAnalytics.TwAnalyticScreen.SONG_ID_LIST;
		else if(FILTER_SHARE.equals(mFilterString))
			return PelvaZoAnalytics.TwAnalyticScreen.SHARE_HISTORY;
		else
			return PelvaZoAnalytics.TwAnalyticScreen.PLAY_HISTORY;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the page fetch still in flight and drops the reference to it.
		if(mTask != null){
			mTask.cancel();
			mTask = null;
		}
	}
	@Override
	public void onDestroy() {
		// The helper is released before super.onDestroy.
		mHelper = null;
		super.onDestroy();
	}

	/** Passes fragment results to the context menu helper */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        Log.d("SongHistoryActivity::onFragmentResult: req="+requestCode+" code="+resultCode);
        // The request is passed to the context menu helper.
        if (mHelper.onFragmentResult(requestCode, resultCode, data)){
        }
    }

    /**
     * Set by the first empty cursor. Only a later empty cursor shows the empty message, so an
     * empty cache at start does not flash it before the fetch finishes. It is never reset.
     */
    private boolean mIsLoadingRetry = false;
    
    private void restartLoaderDb() {
    	// restartLoader drops the old query and calls onCreateLoader again, so changes to the
    	// filter and owner take effect.
    	getLoaderManager().restartLoader(0, null, SongHistoryActivity.this);
    }
    
    /**
     * The owner is always the first argument. Share filter: owner plus is_share > ?, with args
     * [uuid, "0"]. The value "songid": source = ?, with args [uuid, "songid"]. No filter: [uuid].
     * Rows come newest first by date_time, and "1000" is passed as the last argument.
     */
    public Loader<Cursor> onCreateLoader(int sort, final Bundle data) {
        Log.d("SongHistoryActivity::onCreateLoader: ");
        String[] columns = SongHistoryDb.getSelectFiedls();
        String where = "owner = ?";
        String[] whereArgs = null;
        if(StringUtils.hasChars(mFilterString)){
        	if(FILTER_SHARE.equals(mFilterString)){
                where += "AND is_share > ?";
                whereArgs = new String[]{getUserUuid(), "0"};
        	}
        	else{
        		where += " AND source = ?";
        		whereArgs = new String[]{getUserUuid(), mFilterString};
        	}
		}
        else{
        	whereArgs = new String[]{getUserUuid()};
        }
        // The progress bar is shown for each new query; onLoadFinished hides it when rows arrive.
        showProgressBar();
        Loader<Cursor> loader = SongHistoryDb.getCursorLoader(getApplicationContext(), columns, where, whereArgs, "date_time DESC", "1000");
        return loader;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d("SongHistoryActivity::onLoadFinished: ");
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof SongHistoryCursorAdapter) {
            Log.d("SongHistoryActivity::onLoadFinished: use new cursor");
            ((SongHistoryCursorAdapter)adapter).swapCursor(data);
        }
        // A cursor with no rows defers to showEmptyListIfRetry rather than showing the empty
        // message at once.
        if (data.getCount() <= 0) {
            Log.d("SongHistoryActivity::onLoadFinished: no data");
        	showEmptyListIfRetry();
        }
        else{
        	hideProgressBar();
        }
    }

	protected void showEmptyListIfRetry() 
	{
		if(mIsLoadingRetry)
			showEmptyList();
		else
			mIsLoadingRetry = true;
	}

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter no longer holds the one the loader is releasing.
        Log.d("SongHistoryActivity::onLoaderReset: ");
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof SongHistoryCursorAdapter) {
            Log.d("SongHistoryActivity::onLoaderReset: remove cursor");
            ((SongHistoryCursorAdapter)adapter).swapCursor(null);
        }
    }
    
    @Override
    public String getFragmentTitle(boolean appBarActive) {
        // Any filter other than share, song id or empty leaves the title null.
        String title = null;
        if (FILTER_SHARE.equals(mFilterString)) {
            title = getString(R.string.shares);
        }
        else if (FILTER_SONGID.equals(mFilterString)) {
            title = getString(R.string.songids);
        }
        else if (TextUtils.isEmpty(mFilterString)) {
            title = getString(R.string.song_plays);
        }
        return title;
    }
}
