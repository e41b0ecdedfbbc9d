/*
 * Shows the hashtag results of a catalogue search as a grid, loading them page by page. The query
 * comes from the bundle that setArguments(String) builds. onResume calls refreshData when nothing
 * is loaded yet, and each finished CatSearchTask appends its hashtags to mBackingData and installs
 * a new list adapter. mPaging is shared between the task callback and the PaginalAdapter footer:
 * when the footer view is requested while more pages remain, it calls refreshData again for the
 * next offset. refreshData cancels any earlier task before starting another, and hiding the
 * fragment cancels the running one.
 */
package com.pelvazo.lyricplayer.android.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelvazo.common.AndroidUtils;
import com.pelvazo.common.adapters.PaginalAdapter;
import com.pelvazo.common.model.PaginationInfo;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.lyricplayer.android.adapters.GridAdapter;
import com.pelvazo.lyricplayer.android.common.activity.AbsListFragment;
import com.pelvazo.lyricplayer.android.common.analytics.PelvaZoAnalytics;
import com.pelvazo.lyricplayer.android.fragments.AbsNetworkErrorListFragment;
import com.pelvazo.lyricplayer.android.listeners.SongDetailsFragment;
import com.pelvazo.lyricplayer.library.R;

import java.util.ArrayList;
import java.util.List;

public class HashtagGridFragment extends AbsNetworkErrorListFragment {

    /**
     * Rows per request. mPaging starts with this step, and refreshData passes mPaging's step and
     * offset as the request's rows and start.
     */
    private static final int PAGE_SIZE                  = 20;
    private static final String KEY_PAGING              = "paging";
    private static final String KEY_REQUEST             = "request";
    /**
     * Current page position. It is advanced with nextStep after a page that reports more hashtags,
     * and marked as having no more after an empty or final page; the footer reads it to decide
     * whether to load again.
     */
    private PaginationInfo mPaging;
    /**
     * Read from the arguments under KEY_REQUEST in onActivityCreated, so the arguments must be set
     * before then; it supplies the query, the title and the empty-result message.
     */
    private CatSearchRequest.ParcelableRequest mRequest;
    /**
     * The task in flight, kept so it can be cancelled; the callback sets it back to null once a
     * result has been handled.
     */
    private CatSearchTask mSearchTask;

    /**
     * Every hashtag loaded so far, in page order. It stays null until the first non-empty page
     * arrives, and onResume uses that null to decide whether to load.
     */
    private List<CatSearchResult.Hashtag> mBackingData;

    /* ------ Lifecycle ------ */

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // Paging is restored from saved state only while the loaded items are still held, so a
        // recreated fragment without them starts again from page zero.
        if (state != null && state.containsKey(KEY_PAGING) && mBackingData != null) {
            mPaging = (PaginationInfo) state.getParcelable(KEY_PAGING);
        }
        if (mPaging == null) {
            mPaging = new PaginationInfo(0, PAGE_SIZE);
        }
        mRequest = (CatSearchRequest.ParcelableRequest) getArguments().getParcelable(KEY_REQUEST);

        // Grid rows are drawn without dividers, including around the header and the loading
        // footer.
        getListView().setDividerHeight(0);
        getListView().setHeaderDividersEnabled(false);
        getListView().setFooterDividersEnabled(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rows already held are kept when the fragment resumes, so returning to it does not
        // request the first page again.
        if (mBackingData == null) {
            refreshData();
        }
    }

    /**
     * This only cancels the task; the field is replaced on the next refreshData.
     */
    private void cancelSearchTask() {
        if (mSearchTask != null) {
            mSearchTask.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Only paging is saved, not the loaded hashtags. After recreation mBackingData is null, so
        // the saved paging is not used and onResume loads from page zero.
        state.putParcelable(KEY_PAGING, mPaging);
    }

    /* ----- UI operations ------ */

    @Override
    public String getFragmentTitle(boolean isSingleFragment) {
        return mRequest.getQuery();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listeners_list_scrollable, container, false);
    }

    /**
     * Requests the page at mPaging's current offset. The callback then shows the empty message,
     * appends results, or reports a network failure. In each case that is not cancelled, it clears
     * mSearchTask and hides progress.
     */
    protected void refreshData() {
        cancelSearchTask();

        mSearchTask = new CatSearchTask(getFragmentActivity().getPelvaZoProtocol()) {
            @Override
            public void onPreExecute() {
                // The full-screen progress indicator is used only for the first load; later pages
                // rely on the loading footer.
                if (AndroidUtils.isEmpty(mBackingData)){
                    setProgressVisible(true);
                }
            }

            @Override
            public void onPostExecute(ApiResult<CatSearchResult> result) {
                // A cancelled task's result is dropped, so it cannot append rows or touch views
                // after the fragment was hidden or a newer request started.
                if (!isCancelled()) {
                    if (result != null && result.success) {
                        if (result.getResultData().getAllResults().isEmpty()){
                            //Adapter's list is empty => Show "No results" message
                            ListAdapter adp = getListAdapter();
                            // The message appears only when nothing was shown before; an empty
                            // later page just ends paging and keeps the existing rows.
                            if (adp == null || adp.getCount() == 0){
                                TextView msg = (TextView) findViewById(R.id.empty_text);
                                msg.setText(getString(R.string.email_search_empty_body, mRequest.getQuery()));
                                msg.setVisibility(View.VISIBLE);
                                findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                            }
                            mPaging.setHasMore(false);
                        } else {
                            updateData(result.getResultData());
                            //Update pagination info
                            if (result.getResultData().hasMore(CatSearchRequest.Category.HASHTAGS)){
                                // updateData has already built the adapter with the previous
                                // object, but the footer reads the fragment's field rather than
                                // the adapter's reference, so it sees this new value.
                                mPaging = mPaging.nextStep();
                            } else {
                                mPaging.setHasMore(false);
                            }
                        }
                    } else {
                        // mPaging is not advanced on failure, so a retry asks again for the same
                        // offset.
                        onNetworkRequestFailed();
                    }
                    mSearchTask = null;
                    setProgressVisible(false);
                }
            }
        };
        CatSearchRequest request = new CatSearchRequest(getFragmentActivity().getPelvaZoProtocol(), mRequest, getActivity());
        request.setRows(mPaging.getStep());
        request.setStart(mPaging.getOffset());
        mSearchTask.execute(request);
    }

    /**
     * Appends the new page and rebuilds both adapters around the whole list each time, rather than
     * notifying an existing adapter.
     */
    private void updateData(CatSearchResult data){
        if (mBackingData == null){
            mBackingData = new ArrayList<CatSearchResult.Hashtag>();
        }
        mBackingData.addAll(data.getHashtags());

        // Two columns on phones and four on tablets; with 20 rows per page, a phone gets 10 grid
        // rows per page.
        int colCount = 2;
        if (getFragmentActivity().isTablet()){
            colCount = 4;
        }

        HashtagGridAdapter coreAdp = new HashtagGridAdapter(
                mBackingData, colCount, getLayoutInflater(null),
                new GridAdapter.OnItemClickListener<CatSearchResult.Hashtag>() {
                    @Override
                    public void onItemClick(int itemPos, CatSearchResult.Hashtag item, View clicked) {
                        showSongDetails(item.getHistoryId());
                    }
                });
        // Wraps the grid adapter so a pagination view follows the last row, driven by mPaging.
        PaginalAdapter pagAdp = new PaginalAdapter(coreAdp, mPaging) {
            @Override
            protected View getPaginationView(View convertView, PaginationInfo pagination) {
                if (convertView == null){
                    convertView = getLayoutInflater(null).inflate(R.layout.loading_footer, null, false);
                }
                // Requesting this view while more pages remain is what loads the next page; if an
                // earlier load is still running, refreshData cancels it first.
                if (HashtagGridFragment.this.mPaging.hasMore()){
                    convertView.setVisibility(View.VISIBLE);
                    //Load more
                    refreshData();
                } else {
                    convertView.setVisibility(View.GONE);
                }
                return convertView;
            }
        };

        // The scroll position is captured before the adapter is swapped and restored afterwards,
        // so appending a page does not jump the list back to the top.
        final AbsListFragment.ListScrolledState state = getListScrolledState();
        setListAdapter(pagAdp);
        setListScrolledState(state);
    }

    protected void showSongDetails(String historyId) {
        SongDetailsFragment.showFor(getScreenNavigator(), historyId, false, SongDetailsFragment.CallerUi.POPULAR);
    }

    /* ------ Others Stuff ------ */

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        cancelSearchTask();
    }

    /**
     * Builds a request limited to the HASHTAGS category with art links turned on. It must be
     * called before the fragment is attached, because onActivityCreated reads these arguments.
     */
    public void setArguments(String hashtag){
        CatSearchRequest.ParcelableRequest req = new CatSearchRequest.ParcelableRequest();
        req.setQuery(hashtag);
        req.getCategories().add(CatSearchRequest.Category.HASHTAGS);
        req.setGetArtLinks(true);

        Bundle args = new Bundle();
        args.putParcelable(KEY_REQUEST, req);
        setArguments(args);
    }

    @Override
    public PelvaZoAnalytics.TwAnalyticScreen getAnalyticsScreen() {
        return PelvaZoAnalytics.TwAnalyticScreen.SEARCH_RESULTS;
    }

    @Override
    protected void onRetryAfterNetworkError() {
        // This repeats the page that failed, because mPaging only moves on after a successful
        // result.
        refreshData();
    }
}
