/*
 * A list fragment that shows email search results for a query passed in its arguments and loads
 * them in pages of 50. From each row the user can follow, unfollow or open that user's profile.
 * mItems is shared with the adapter: startLoading runs an ApiTask for the next page, and its
 * onPostExecute hands the page to setItems, which appends it. An empty page marks the list
 * COMPLETED. The scroll listener asks for more only in HAS_MORE_ITEMS, and setDataState switches
 * the progress and empty views. The items and the completed flag survive instance state, while an
 * in-flight request is cancelled in onDestroyView.
 */
package com.pelvazo.lyricplayer.android.listeners;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;
import com.pelvazo.common.discover.EmailSearchResult;
import com.pelvazo.common.model.ListenerProfileInfo;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.model.UserId;
import com.pelvazo.common.twapi.ApiStdResult;
import com.pelvazo.common.twapi.ApiTask;
import com.pelvazo.common.twapi.PelvaZoProtocol;
import com.pelvazo.common.twapi.UrlServiceApi;
import com.pelvazo.common.twapi.request.EmailSearchRequest;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.profile.UserProfileActivity;
import com.pelvazo.lyricplayer.android.views.EmailSearchItemView;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;

public class EmailSearchResultsActivity extends AbsListFragment implements EmailSearchListAdapter.OnFollowActionListener {

    private static final String STATE_ITEMS = "items";
    private static final String STATE_COMPLETED = "completed";
    private static final String STATE_QUERY = "query";    
    /**
     * The page size for each request, and also the item count below which onActivityCreated starts
     * a fetch on its own.
     */
    private static final int PAGE_ITEM_COUNT = 50;
    
    /**
     * Only COMPLETED is saved, as a boolean, and every other state restores as HAS_MORE_ITEMS.
     */
    private enum DataState {
        HAS_MORE_ITEMS, // not fetching, more items may be available
        IN_PROGRESS, // fetching more
        COMPLETED, // no more pages to fetch
    };

    private String mQuery;
    private ArrayList<EmailSearchResult> mItems;

    /**
     * Non-null while a page request is in flight; onPostExecute and onDestroyView clear it.
     */
    private ApiTask<Void, Void, TaskResult<ArrayList<EmailSearchResult>>> mLoader;
    private DataState mDataState;

    /**
     * Must be called before onActivityCreated, which reads the query from the arguments without a
     * null check.
     */
    public void setArguments(String query) {
        Bundle b = new Bundle();
        b.putString(STATE_QUERY, query);
        setArguments(b);
    }
    
    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return null;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.listeners_email_result_list, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mQuery = getArguments().getString(STATE_QUERY);
        
        if(savedInstanceState != null) {
            mItems = savedInstanceState.getParcelableArrayList(STATE_ITEMS);
        }
        
        if (mItems == null) {
            mItems = new ArrayList<EmailSearchResult>();
        }
        
        // The new scroll listener is attached only after restoreListViewState, so restoring the
        // scroll position cannot call startLoading.
        getListView().setOnScrollListener(null);
        EmailSearchListAdapter adapter =
            new EmailSearchListAdapter(
                getContext(),
                getFragmentActivity().getDataCache().getRemoteImageLoader(),
                mItems,
                this,
                getUser().getEmail());
        setListAdapter(adapter);

        restoreListViewState(savedInstanceState);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Gating on HAS_MORE_ITEMS keeps scrolling from sending a second request while one
                // is in progress or after the last page. The end check fires when the last visible
                // row reaches the total: with 40 first plus 11 visible out of 50, it loads.
                if (mDataState == DataState.HAS_MORE_ITEMS) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        startLoading();
                    }
                }
            }
        });

        // A saved completed flag decides the state when present; otherwise the current mDataState
        // is kept. A null or IN_PROGRESS state becomes HAS_MORE_ITEMS, since onDestroyView already
        // cancelled any running request.
        DataState newState = mDataState;

        if(savedInstanceState != null) {
            if(savedInstanceState.getBoolean(STATE_COMPLETED)) {
                newState = DataState.COMPLETED;
            } else {
                newState = DataState.HAS_MORE_ITEMS;
            }
        }
        
        if (newState == null || newState == DataState.IN_PROGRESS) {
            newState = DataState.HAS_MORE_ITEMS;
        }
        setDataState(newState);
        
        Log.d("EmailSearchResultsActivity::onActivityCreated:: cnt=" + mItems.size() + " st=" + mDataState.name());
        
        // A fetch starts here only when less than one page is held: 20 restored items fetch again,
        // while 50 wait for a scroll.
        if (mDataState != DataState.COMPLETED && mItems.size() < PAGE_ITEM_COUNT) {
            startLoading();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_COMPLETED, mDataState == DataState.COMPLETED);
        outState.putParcelableArrayList(STATE_ITEMS, mItems);
    }

    @Override
    public void onDestroyView() {
        // Cancels the running request and drops the reference before the views go away.
        if(mLoader != null) {
            mLoader.cancel();
            mLoader = null;
        }

        super.onDestroyView();
    }
    
    private void setDataState(DataState state) {
        mDataState = state;
        
        // The spinner shows only while the first page loads with no rows; later pages load with no
        // spinner.
        boolean showProgress =
            mDataState == DataState.IN_PROGRESS
            && mItems.size() <= 0;

        boolean showEmpty =
            mDataState == DataState.COMPLETED
            && mItems.size() <= 0;
        
        View progress = findViewById(R.id.progress_zone);
        progress.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
        
        TextView text = (TextView) findViewById(R.id.empty_text);
        // The query is formatted into the empty message only when the list completed with no
        // results.
        if (showEmpty) {
            text.setText(String.format(getString(R.string.email_search_empty_body), mQuery));
        }
        text.setVisibility(showEmpty ? View.VISIBLE : View.INVISIBLE);
    }
    
    private void setItems(ArrayList<EmailSearchResult> items) {
        Log.d("EmailSearchResultsActivity::setItems:: new.cnt=" + (items != null ? items.size() : 0));
        
        DataState newState;
        
        // A null or empty page ends the loading for good; the adapter is told to refresh only when
        // rows were added.
        if (items != null && items.size() > 0) {
            mItems.addAll(items);
            newState = DataState.HAS_MORE_ITEMS;
            
            // refresh list only if we have new items to display
            ((EmailSearchListAdapter) getListAdapter()).notifyDataSetChanged();
        } else {
            newState = DataState.COMPLETED;
        }
        
        setDataState(newState);
    }
    
    private void startLoading() {
        Log.d("EmailSearchResultsActivity::startLoading:: cnt=" + mItems.size());
        
        final String query = mQuery;
        // Built on the UI thread from the number of rows already held and the page size, before
        // the background call runs.
        final PaginationInfo pagination = new PaginationInfo(mItems.size(), PAGE_ITEM_COUNT);
        mLoader =
            new ApiTask<Void, Void, TaskResult<ArrayList<EmailSearchResult>>>(
                    getFragmentActivity().getPelvaZoProtocol()) {

                @Override
                protected TaskResult<ArrayList<EmailSearchResult>> doInBackground(Void... params) {
                    TaskResult<ArrayList<EmailSearchResult>> result;
                    try {
                        EmailSearchRequest req = new EmailSearchRequest(getProtocol());
                        result = new TaskResult<ArrayList<EmailSearchResult>>(req.searchFor(query, pagination));
                    }
                    catch (Exception e) {
                        Log.e("EmailSearchResultsActivity", "EmailSearchResultsActivity::startLoading::doInBackground: failed", e);
                        result = new TaskResult<ArrayList<EmailSearchResult>>(e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(TaskResult<ArrayList<EmailSearchResult>> result) {
                    setItems(result.mData);
                    mLoader = null;
                }

                @Override
                protected String getBaseUrl() {
                    return UrlServiceApi.API_URL_MAIL_SEARCH;
                }
            };

        mLoader.execute();
        // Set after execute so the progress zone appears at once while the list is still empty.
        setDataState(DataState.IN_PROGRESS);
    }
    
    @Override
    public void handleFollowAction(EmailSearchListAdapter sender, EmailSearchItemView caller, EmailSearchResult data) {

        ListenerProfileInfo profile = new ListenerProfileInfo(data);
        // 1 = follow, 2 = unfollow
        int action = profile.isMuse() ? FollowUnfollowTask.ACTION_UNFOLLOW : FollowUnfollowTask.ACTION_FOLLOW;

        FollowUnfollowTask task = new FollowUnfollowTask(
                getContext(),
                getFragmentActivity().getPelvaZoProtocol(),
                action,
                getUser().getUuid(),
                profile,
                caller);
        task.execute();
    }

    @Override
    public void handleItemClick(EmailSearchListAdapter sender, EmailSearchItemView caller, EmailSearchResult data) {
        String uuid = data.getUuid();
        String uname = data.getHandle();
        
        // The profile screen opens with the row's uuid and handle.
        UserId userId = new UserId(uuid, uname);
        displayUserPopup(userId);
    }
    
    protected void displayUserPopup(UserId userId) {
        UserProfileActivity uprof = new UserProfileActivity();
        uprof.setArguments(userId);
        getScreenNavigator().show(uprof);
    }
    
    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return null;
    }
    
    /**
     * A follow or unfollow for a single row. It keeps the profile, the row view and the data item
     * that view showed when the task was built, and the result is applied to those.
     */
    private static class FollowUnfollowTask extends ListenersTool.AbsFollowUnfollowTask {
        
        private EmailSearchItemView mCallerView;
        private ListenerProfileInfo mProfile;
        private EmailSearchResult mDataItem;
        
        public FollowUnfollowTask(Context ctx, PelvaZoProtocol protocol, int action, String ourUUID, ListenerProfileInfo otherUser, EmailSearchItemView view) {
            super(ctx, protocol, action, ourUUID, otherUser.getUuid());
            mProfile = otherUser;
            mCallerView = view;
            mDataItem = view.getData();
        }
        
        @Override
        protected void onPreExecute() {
            // The row shows progress before the request is sent.
            mCallerView.showProgress();
        }

        @Override
        protected void onPostExecute(ApiStdResult result) {
            // The view may have been recycled to another row by now; the item captured at the tap
            // is updated, and the view only while it still shows that item.
            EmailSearchResult dataItem = mDataItem;
            final boolean isFollow = (ACTION_FOLLOW == action);
            final String followCaption;
            
            if (isFollow) {
                ListenersTool.onUserFollowResult(getContext(), mProfile, result);
                followCaption = getContext().getString(R.string.listeners_btn_unfollow);
            }
            else {
                ListenersTool.onUserUnFollowResult(getContext(), mProfile, result);
                followCaption = getContext().getString(R.string.listeners_btn_follow);
            }
            
            // The flags and caption flip only when the server reports success.
            if (result.success) {
                dataItem.setIsMuse(isFollow);
                mProfile.setIsMuse(isFollow);
                if (mCallerView.getData() == dataItem) {
                    mCallerView.setButtonCaption(followCaption);
                }
            }
            // Progress is hidden whatever the outcome, even if the view now shows another item.
            mCallerView.hideProgress();
        }
    }
}
