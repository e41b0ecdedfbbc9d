/*
 * Base fragment for paged history lists. Subclasses supply the layout, page size and adapter, and
 * implement expandList to start loading a page. onListDataReceived appends each page to a shared
 * backing list and creates the adapter on the first non-empty data. onErrorRetrievingListData
 * either offers a retry in the loading footer or leaves the screen. A scroll listener starts the
 * next load once per expansion, using a latch that onExpansionCompleted resets. Between onPause
 * and onResume, late results are ignored. The user uuid, page number, list and current-user flag
 * go through the saved-state bundle.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.pelvazo.common.Log;
import com.pelvazo.common.exception.OAuthTokenInvalidException;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.CommentPlayHistoryRequest;
import com.pelvazo.common.twapi.parser.CommentPlayHistoryTask;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.obvefen.ObveFenAction;
import com.pelvazo.lyricplayer.android.views.LoadingFooterView;
import com.pelvazo.lyricplayer.android.views.listitems.model.StandardListItemInfo;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public abstract class HistoryActivityAbs extends TopMessageListActivityAbs {

    /**
     * List backing the adapter, null until the first data arrives. The same list instance is
     * handed to createListAdapter, so appending to it and notifying the adapter updates the view.
     */
    private ArrayList<StandardListItemInfo> mBackingData;
    
    protected static final String KEY_CURRENT_USER = "current_user";

    private int mCurrentPageNumber;

    protected static final String KEY_CURRENT_PAGE = "current_page";

    /**
     * True between onPause and onResume. While set, it blocks scroll pagination, data delivery and
     * like-result handling.
     */
    private boolean mIsCancelled;

    /**
     * One-shot latch: cleared when a bottom scroll starts a load and set again by
     * onExpansionCompleted.
     */
    private boolean mShouldExpand = true;
    
    private boolean mIsCurrentUser;
    
    private View mLoadingFooter;

    protected static final String KEY_USER_UUID = "user_uuid";

    private String mUserUuid;
    
    public static final String KEY_LIST_ITEMS = "list_items";
    public static final String KEY_LIST_STATE = "list_state";

    public abstract int getLayoutResId();
    protected abstract int getItemsPerPage();
    protected abstract ListAdapter createListAdapter(ArrayList<? extends StandardListItemInfo> backingData);
    /**
     * The returned task is not used by this class.
     */
    public abstract ApiTask<?, ?, ?> expandList(int pageNumber, int itemsPerPage);
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer may not be in the list yet; getLoadingFooter then creates it on demand.
        mLoadingFooter = getListView().findViewById(R.id.listview_history_loading_footer);
        // A fresh load happens only without saved state and without retained data. With retained
        // data and no saved state, nothing is reloaded.
        if (savedInstanceState == null && mBackingData == null) {
            init(getArguments());
        } else if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mIsCancelled = true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mIsCancelled = false;
    }
    
    protected boolean isCurrentUser() {
        return mIsCurrentUser;
    }

    protected void goToDetails(String clickedTwobbleId) {
        Log.d("History - Attempting to launch details for history ID " + clickedTwobbleId);
        if(!TextUtils.isEmpty(clickedTwobbleId)) {
            SongDetailsFragment.showFor(getScreenNavigator(), clickedTwobbleId, false, null);
        }
        else {
            Log.v("Songbox - No history ID given. Returning.");
        }
    }
    
    protected boolean willPaginateOnScrollToBottom() {
        return true;
    }
    
    protected String getUserUuid() {
        return mUserUuid;
    }
    
    protected void setUserUuid(String userUuid) {
        mUserUuid = userUuid;
    }
    
    protected int getCurrentPageNumber() {
        return mCurrentPageNumber;
    }
    
    protected void setCurrentPageNumber(int pageNumber) {
        mCurrentPageNumber = pageNumber;
    }
    
    protected View getLoadingFooter() {        
        if (mLoadingFooter == null) {
            mLoadingFooter = new LoadingFooterView(getContext());
            // The created footer gets the same id that is looked up in onActivityCreated.
            mLoadingFooter.setId(R.id.listview_history_loading_footer);
        }
        return mLoadingFooter;
    }
    
    public boolean isCancelled() {
        return mIsCancelled;
    }
    
    protected void init(Bundle bundle) {
        // Reads the uuid, an optional preloaded list and the current-user flag, which defaults to
        // false. It then shows progress and loads the current page.
        mUserUuid = bundle.getString(KEY_USER_UUID);
        mBackingData = bundle.getParcelableArrayList(KEY_LIST_ITEMS);
        mIsCurrentUser = bundle.getBoolean(KEY_CURRENT_USER, false);

        attachScrollListener();

        showProgressBar();
        expandList(getCurrentPageNumber(), getItemsPerPage());
    }

    private void attachScrollListener() {
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15 gives 15
                // >= 15, so it triggers. The totalItemCount > 0 check keeps an empty list from
                // triggering a load.
                if (willPaginateOnScrollToBottom() && totalItemCount > 0 && !isCancelled()) {
                       if (firstVisibleItem + visibleItemCount >= totalItemCount ) {
                           if (mShouldExpand) {
                               onScrollToBottom();
                               // The latch stops repeated scroll events during one load from
                               // starting more loads.
                               mShouldExpand = false;
                           }
                       }
                }
            }
        });
    }
    
    public void restoreState(Bundle state) {
        ArrayList<StandardListItemInfo> listData = state.getParcelableArrayList(KEY_LIST_ITEMS);
        // Saved data is replayed through onListDataReceived so the adapter is rebuilt; an empty or
        // absent list is skipped.
        if (listData != null && !listData.isEmpty()) {
            onListDataReceived(listData);
        }
        restoreListViewState(state);
        mUserUuid = state.getString(KEY_USER_UUID);
        mCurrentPageNumber = state.getInt(KEY_CURRENT_PAGE);
        mIsCurrentUser = state.getBoolean(KEY_CURRENT_USER, false);
        attachScrollListener();
        // Nothing replayed and no adapter set by a subclass (e.g. from its own cache): load anew.
        if (getListAdapter() == null) {
            showProgressBar();
            expandList(getCurrentPageNumber(), getItemsPerPage());
        }
    }

    protected void showLoadingFooter(boolean show) {
        ((LoadingFooterView)(getLoadingFooter())).setFooterVisible(show);
    }
    
    protected void onScrollToBottom() {
        expandList(getCurrentPageNumber(), getItemsPerPage());
    }

    protected void onExpansionCompleted() {
        mShouldExpand = true;
        ((LoadingFooterView)(getLoadingFooter())).showRetryText(false);
    }
    
    protected ArrayList<StandardListItemInfo> getBackingData() {
        return mBackingData;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A click on the footer reloads only when it shows retry text. It first resets the latch
        // and hides that text.
        if (v instanceof LoadingFooterView) {
            LoadingFooterView loadingFooter = (LoadingFooterView)v;
            if (loadingFooter.isShowingRetryText()) {
                onExpansionCompleted();
                expandList(getCurrentPageNumber(), getItemsPerPage());
            }
        } else {
            super.onListItemClick(l, v, position, id);
        }
    }
    
    protected void onListDataReceived(ArrayList<? extends StandardListItemInfo> result) {
        if (!mIsCancelled) {
            // The first result is copied into a new list that becomes the backing data.
            if (mBackingData == null) {
                mBackingData = new ArrayList<StandardListItemInfo>(result);
            } else if (result != null) {
                mBackingData.addAll(result);
                ((BaseAdapter)(getListAdapter())).notifyDataSetChanged();
            } 
            
            if (mBackingData != null) {
                // An empty backing list shows the empty view. The adapter is created only once, on
                // the first non-empty data.
                if (mBackingData.isEmpty()) {
                    showEmptyList();
                } else if (getListAdapter() == null) {
                    hideProgressBar();
                    ListAdapter backingAdapter = createListAdapter(mBackingData);
                    setListAdapter(backingAdapter);
                }
            }
            // Ends any pull-to-refresh in progress.
            if (getListView() instanceof PullToRefreshListView) {
                ((PullToRefreshListView)getListView()).onRefreshComplete();
            }
        }
    }
    
    protected void onErrorRetrievingListData(String errorMessage) {
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        // When rows are already shown, they are kept and the footer offers a retry; with nothing
        // shown, the screen is left.
        if (getListAdapter() != null && !getListAdapter().isEmpty()) {
            ((LoadingFooterView)(getLoadingFooter())).showRetryText(true);
        } else {
            goBack();
        }
    }
    
    /**
     * Sends a like (like true) or an unlike for the history id. On result 0, it logs the like
     * metric as +1 for a like and -1 for an unlike; other codes are only logged.
     */
    protected void handleLikeClick(final String historyId, final boolean like) {
        getFragmentActivity().logObveFenAction(ObveFenAction.COMMUNITY_SONG_LIKE);
        CommentPlayHistoryRequest request = new CommentPlayHistoryRequest(getFragmentActivity().getPelvaZoProtocol(), historyId, true, like, null);
        CommentPlayHistoryTask task = new CommentPlayHistoryTask(getFragmentActivity().getPelvaZoProtocol(), request) {
            @Override
            public void onPostExecute(Integer result) {
                if (!mIsCancelled) {
                    switch(result) {
                    case 0:
                        getAnalytics().logMetric(PelvaZoAnalytics.GA_METRIC_LIKE, like ? 1 : -1);
                        Log.d("SongboxActivityAbs - Successfully Commented play history ID " + historyId);
                        break;
    
                    default:
                        Log.d("SongboxActivtiyAbs - Could not comment play history ID " + historyId + " error code " + result);
                    }
                }
            }

            @Override
            protected void onError(Throwable exception) {
                // An invalid OAuth token starts the login flow for this fragment; other errors are
                // ignored.
                if (exception instanceof OAuthTokenInvalidException) {
                    Log.e("Could not get good oauth creds");
                    getFragmentActivity().getLoginHelper().login(HistoryActivityAbs.this);
                }
            }
        };
        task.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones read by restoreState.
        outState.putParcelableArrayList(KEY_LIST_ITEMS, getBackingData());
        outState.putString(KEY_USER_UUID, mUserUuid);
        outState.putInt(KEY_CURRENT_PAGE, mCurrentPageNumber);
        outState.putBoolean(KEY_CURRENT_USER, mIsCurrentUser);
    }
    
    @Override
    protected void onAddBottomHeaders(ListAdapter backingAdapter) {
        super.onAddBottomHeaders(backingAdapter);
        ListView lv = getListView();
        // The footer is added only while the list has no adapter yet, because older ListView
        // versions reject footers added after setAdapter.
        if (lv.getAdapter() == null) {
            lv.addFooterView(getLoadingFooter());
            showLoadingFooter(true);
        }
    }
    
    @Override
    protected void onRemoveHeaders(ListAdapter backingAdapter) {
        super.onRemoveHeaders(backingAdapter);
        // Removes the footer added in onAddBottomHeaders.
        getListView().removeFooterView(getLoadingFooter());
    }
}
